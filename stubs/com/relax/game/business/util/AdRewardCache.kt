// Stands in for the maker's ad reward cache (com.relax.game.business.util), not served by any registry.
package com.relax.game.business.util

/** The ecpm of the last rewarded ad, kept for this run. */
object AdRewardCache {
    private var adReward = 0

    fun getAdReward(): Int = adReward

    fun setAdReward(reward: Int) {
        adReward = reward
    }
}
