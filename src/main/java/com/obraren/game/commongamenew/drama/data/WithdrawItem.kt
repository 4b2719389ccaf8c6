package com.obraren.game.commongamenew.drama.data

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 提现档位: type 2-等级提现 3-已达上限; state 0-未提现; itemType 2-占位
 */
class WithdrawItem(
    override var itemType: Int = 0,
    val id: Long = 0,
    val type: Int = 0,
    val state: Int = 0,
    val level: Int = 0,
    val point: Int = 0,
    val cashOutPoint: Int = 0,
    val amount: String = ""
) : MultiItemEntity
