package com.obraren.game.commongamenew.drama.data

/**
 * 选集列表的一集
 */
class DramaIndexItem(val index: Int)
