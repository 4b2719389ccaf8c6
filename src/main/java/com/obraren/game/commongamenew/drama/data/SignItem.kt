package com.obraren.game.commongamenew.drama.data

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 签到的一天: itemType 1-第七天
 */
class SignItem(
    override var itemType: Int = 0,
    val day: Int = 0,
    val isSign: Boolean = false,
    val rewardPoint: Int = 0
) : MultiItemEntity
