package com.obraren.game.commongamenew.drama.data

/**
 * 提现记录
 */
class AllRecordBean(val data: Data? = null) {
    class Data(val list: List<Record> = emptyList())

    class Record(val amount: String = "", val createTime: String = "")
}
