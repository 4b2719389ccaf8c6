/*
 * Action that, when invoked, calls updateLevel on the DramaFeedFragment given at construction.
 */
package com.obraren.game.commongamenew.drama.fragment

import unnamed.Action

/**
 * 更新等级的回调函数。
 */
internal class InitViewUpdateLevel(private val fragment: DramaFeedFragment) :
    Action<Unit> {
    override fun invoke() {
        fragment.updateLevel()
    }
}
