/*
 * Action that forwards each invoke to playCoinSound on the DramaFeedFragment it holds.
 */
package com.obraren.game.commongamenew.drama.fragment

import unnamed.Action

/**
 * 播放金币音效的回调函数。
 */
internal class AddRewardPointPlayCoinSound(private val fragment: DramaFeedFragment) :
    Action<Unit> {
    override fun invoke() {
        fragment.playCoinSound()
    }
}
