package com.obraren.game.commongamenew.drama.data

/**
 * 转盘的一格
 */
class LotteryItem(val selected: Boolean = false) {
    var withdrawAmount: String = ""
    var type: Int = 0
}
