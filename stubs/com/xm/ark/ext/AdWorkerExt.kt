// Stands in for the ad service's ad worker (com.xm.ark), which no registry serves: every ad fills at once.
package com.xm.ark.ext

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.xm.ark.adcore.core.AdWorkerParams
import com.xm.ark.adcore.global.AdSourceType
import com.xm.ark.base.common.ad.SceneAdRequest

/**
 * load() reports loaded; show() puts a plain view in the container of a banner or splash and reports it shown,
 * any other ad reports shown, video finished, reward finished and closed, in that order, on the main thread.
 */
class AdWorkerExt @JvmOverloads constructor(
    context: Context,
    sceneAdRequest: SceneAdRequest,
    private val params: AdWorkerParams? = null,
    private var listener: SimpleAdListenerExt? = null
) {
    private val handler = Handler(Looper.getMainLooper())
    var adInfo: AdInfo? = null
        private set

    fun setAdListener(listener: SimpleAdListenerExt?) {
        this.listener = listener
    }

    fun load() {
        handler.post {
            adInfo = AdInfo(if (params?.bannerContainer == null) AdSourceType.REWARD_VIDEO else AdSourceType.BANNER)
            listener?.onAdLoaded()
        }
    }

    fun show(activity: Activity) {
        handler.post {
            val container = params?.bannerContainer
            if (container != null) {
                container.addView(View(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                listener?.onAdShowed()
                return@post
            }
            listener?.onAdShowed()
            listener?.onVideoFinish()
            adInfo?.rewarded = true
            listener?.onRewardFinish()
            listener?.onAdClosed()
        }
    }

    /** Exposure statistics: none are kept here. */
    fun trackMGet() {}

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        listener = null
    }
}

/** What the filled ad is: its source type, its price (a stand-in ad earns nothing) and whether its reward was given. */
class AdInfo(private val sourceType: Int) {
    internal var rewarded = false

    fun getSourceType(): Int = sourceType

    fun getEcpm(): Double = 0.0

    fun getRewardFlag(): Boolean = rewarded

    fun isRewardValid(): Boolean = rewarded
}
