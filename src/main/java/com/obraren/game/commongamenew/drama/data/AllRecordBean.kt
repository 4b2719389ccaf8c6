package com.obraren.game.commongamenew.drama.data

/**
 * 提现记录
 */
class AllRecordBean(val data: Data? = null) {
    class Data(val list: MutableList<Record>? = null)

    class Record(val amount: String = "")
}
