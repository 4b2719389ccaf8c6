/*
 * Action that, when invoked, calls updateMoney on the DramaFeedFragment given at construction.
 */
package com.obraren.game.commongamenew.drama.fragment

import unnamed.Action

/**
 * 更新金额显示的回调函数。
 */
internal class AddPointUpdateMoney(private val fragment: DramaFeedFragment) :
    Action<Unit> {

    override fun invoke() {
        fragment.updateMoney()
    }
}
