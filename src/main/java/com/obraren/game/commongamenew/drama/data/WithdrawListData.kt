package com.obraren.game.commongamenew.drama.data

class WithdrawListData(val data: Data? = null) {
    class Data(val levelCashOutList: List<WithdrawItem>? = null, val daysToNextPeriod: Int = 0)
}
