/*
 * AdLoader.AdCallback whose onRewarded, onShow and onClose bodies are all empty, so every event is
 * ignored.
 */
package com.obraren.game.commongamenew.drama.fragment

import com.obraren.game.commongamenew.drama.ad.AdLoader

class DramaFeedRewardListener : AdLoader.AdCallback {
    override fun onRewarded(ecpm: Int?) {
    }

    override fun onShow() {

    }

    override fun onClose() {
    }
}
