package com.obraren.game.commongamenew.drama.data

class LotteryDataBean(val data: Data? = null) {
    class Data(val needWatchVideo: Boolean = false, val list: List<LotteryItem>? = null)
}
