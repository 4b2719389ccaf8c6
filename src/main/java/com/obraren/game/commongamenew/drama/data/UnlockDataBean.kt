package com.obraren.game.commongamenew.drama.data

class UnlockDataBean(val data: Data? = null) {
    class Data(val rewardPoint: Int = 0, val unlockedList: List<Int>? = null)
}
