package com.obraren.game.commongamenew.drama.data

class NewUserRewardData(val data: Data? = null) {
    class Data(val rewardPoint: Int = 0)
}
