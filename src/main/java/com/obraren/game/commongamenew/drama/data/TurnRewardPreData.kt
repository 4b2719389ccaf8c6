package com.obraren.game.commongamenew.drama.data

class TurnRewardPreData(val data: Data? = null) {
    class Data(val advanceReceiveId: Long = 0, val rewardPoint: Int = 0, val incentiveRewardPoint: Double = 0.0)
}
