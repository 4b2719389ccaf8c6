package com.obraren.game.commongamenew.drama.data

class SignRewardBean(val data: Data? = null) {
    class Data(val signList: List<SignItem>? = null, val isTodaySign: Boolean = false, val rewardPoint: Int = 0)
}
