package com.obraren.game.commongamenew.drama.activity

import com.kwad.sdk.api.KsTubePage

class RewardIndexCallback(
    private val callback: KsTubePage.RewardCallback?
) : DramaDetailActivity.IndexCallback {
    override fun onIndexChanged(index: Int?) {
        callback?.onRewardFail(2)
    }

    override fun onSuccess() {
        callback?.onRewardArrived()
    }
}
