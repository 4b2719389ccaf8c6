/*
 * Suspends for two seconds, then loads an interstitial ad through AdLoader. The ad loads only if
 * the activity still reports running once the delay ends.
 */
package com.obraren.game.commongamenew.drama.activity

import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.ad.AdLoader
import kotlinx.coroutines.delay

internal class NewUserShowAdCoroutine(
    private val activity: DramaDetailActivity
) {


    suspend fun execute() {
        delay(2000)
        // The check runs after the delay, so an activity that stopped during the wait gets no ad.
        if (activity.isRunning()) {
            AdLoader.loadInterstitialAd(
                activity,
                StringDecoder.decode("")
            )
        }
    }

}
