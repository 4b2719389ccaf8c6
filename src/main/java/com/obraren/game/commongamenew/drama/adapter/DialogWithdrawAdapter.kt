package com.obraren.game.commongamenew.drama.adapter

/** 提现弹窗中的提现档位列表，与提现页相同 */
typealias DialogWithdrawAdapter = WithdrawAdapter
