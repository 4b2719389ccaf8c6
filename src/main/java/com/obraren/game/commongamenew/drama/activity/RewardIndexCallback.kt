package com.obraren.game.commongamenew.drama.activity

import com.kwad.sdk.api.KsTubePage

class RewardIndexCallback(
    private val callback: KsTubePage.RewardCallback?
) : DramaDetailActivity.UnlockCallback {
    override fun onUnlocked(index: Int?) {
        callback?.onRewardFail(2)
    }

    override fun onSuccess() {
        callback?.onRewardArrived()
    }
}
