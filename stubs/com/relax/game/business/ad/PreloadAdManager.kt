// Stands in for the maker's ad preloading (com.relax.game.business.ad), not served by any registry.
package com.relax.game.business.ad

import android.app.Activity
import com.xm.ark.base.common.ad.SceneAdRequest
import com.xm.ark.ext.AdWorkerExt
import com.xm.ark.ext.SimpleAdListenerExt

/** Loaded ads kept by position until the app uses them. */
object PreloadAdManager {
    private val ads = HashMap<String, AdWorkerExt>()
    private val listeners = HashMap<String, SimpleAdListenerExt>()

    fun preload(position: String, activity: Activity) {
        if (ads.containsKey(position)) return
        var ad: AdWorkerExt? = null
        ad = AdWorkerExt(activity, SceneAdRequest(position), null, object : SimpleAdListenerExt() {
            override fun onAdLoaded() {
                ads[position] = ad!!
            }
        })
        ad.load()
    }

    fun hasPreloadedAd(position: String): Boolean = ads.containsKey(position)

    fun getPreloadedAd(position: String): AdWorkerExt? = ads[position]

    fun setPreloadListener(position: String, listener: SimpleAdListenerExt) {
        ads[position]?.setAdListener(listener)
        listeners[position] = listener
    }

    /** Hands the loaded ad over: its listener hears that it is loaded, as after a fresh load. */
    fun usePreloadedAd(position: String, activity: Activity) {
        ads.remove(position) ?: return
        listeners.remove(position)?.onAdLoaded()
    }
}

object AdPreloader {
    fun preload(position: String, activity: Activity) = PreloadAdManager.preload(position, activity)
}

object AdManager {
    fun loadAd(position: String, activity: Activity) = PreloadAdManager.preload(position, activity)
}
