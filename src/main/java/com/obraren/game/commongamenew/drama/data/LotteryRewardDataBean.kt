package com.obraren.game.commongamenew.drama.data

class LotteryRewardDataBean(val data: Data? = null) {
    class Data(val position: Int = 0) // 中奖的格子
}
