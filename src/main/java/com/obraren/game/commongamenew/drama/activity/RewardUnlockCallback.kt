/*
 * Maps unlock outcomes onto a reward callback: success reports the reward arrived and cancellation
 * reports failure code 2. With a null callback, both calls do nothing.
 */
package com.obraren.game.commongamenew.drama.activity

import com.kwad.sdk.api.KsTubePage

class RewardUnlockCallback(
    private val callback: KsTubePage.RewardCallback?
) : DramaDetailActivity.UnlockCallback {
    override fun onUnlockCancel(index: Int?) {
        callback?.onRewardFail(2)
    }

    override fun onSuccess() {
        callback?.onRewardArrived()
    }
}
