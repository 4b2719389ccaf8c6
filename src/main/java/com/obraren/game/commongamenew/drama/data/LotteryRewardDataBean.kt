package com.obraren.game.commongamenew.drama.data

class LotteryRewardDataBean(val data: Data? = null) {
    // position: 中奖的格子; type 1: 现金, 其余: 红包点数
    class Data(
        val position: Int = 0,
        val type: Int = 0,
        val rewardPoint: Int = 0,
        val adTimes: Int = 0,
        val cashOutId: Long? = null
    )
}
