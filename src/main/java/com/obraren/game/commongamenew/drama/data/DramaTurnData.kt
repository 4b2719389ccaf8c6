package com.obraren.game.commongamenew.drama.data

class DramaTurnData(val data: Data? = null) {
    class Data(
        val circlePerRound: Int = 0,
        val round: Int = 0,
        val currentCircle: Int = 0,
        val secondsPerCircle: Int = 0,
        val rewardPoint: Int = 0
    )
}
