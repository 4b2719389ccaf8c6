/*
 * Loads and shows interstitial, banner and rewarded-video ads by position string, skipping them
 * for VIP users and turning ad listener events into AdCallback calls. Each load method refuses a
 * second load of a position that is still loading, by holding the position in a list for that ad
 * kind until the ad loads or fails. It then either attaches its listener to a preloaded worker
 * from PreloadAdManager or builds and loads a new AdWorkerExt, and the listener shows the ad once
 * it has loaded. Video ads also show a loading dialog and tip overlays; on close they post a
 * report and apply the returned user-level data before rewarding the caller. All state lives in
 * this singleton, so the lists, dialog, tip views and last show time are shared by every activity.
 */
package com.obraren.game.commongamenew.drama.ad

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import com.relax.game.business.ad.PreloadAdManager
import com.relax.game.business.api.GameBusinessSdk
import com.relax.game.business.util.AdRewardCache
import com.relax.game.data.net.RequestNetData
import com.xm.ark.adcore.core.AdWorkerParams
import com.xm.ark.adcore.core.bean.AdExtraRewardInfo
import com.xm.ark.adcore.core.bean.ErrorInfo
import com.xm.ark.adcore.global.AdSourceType
import com.xm.ark.base.common.ad.SceneAdRequest
import com.xm.ark.ext.AdWorkerExt
import com.xm.ark.ext.SimpleAdListenerExt
import com.obraren.game.commongamenew.drama.data.UpLoadAdBean
import com.obraren.game.commongamenew.drama.dialog.AdLoadingDialog
import com.obraren.game.commongamenew.drama.widget.AdBigTipsView
import com.obraren.game.commongamenew.drama.widget.AdTipsView
import com.obraren.game.commongamenew.leiting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.DramaConfig
import unnamed.DramaTracker
import unnamed.FeatureConfig
import unnamed.JsonCallback
import unnamed.VipManager

object AdLoader {
    /**
     * Main-dispatcher scope, so the video callbacks reach callers on the main thread whatever
     * thread the listener fires on.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * One list per ad kind. A position stays here from the start of its load until onAdLoaded or
     * onAdFailed removes it, and while it is here a new load for that position is refused.
     */
    private val videoLoadingPositions: MutableList<String> = ArrayList()
    private val interstitialLoadingPositions: MutableList<String> = ArrayList()
    private val bannerLoadingPositions: MutableList<String> = ArrayList()
    /**
     * Holds only the most recently created dialog, because each showLoadingDialog call replaces
     * the reference.
     */
    private var loadingDialog: AdLoadingDialog? = null
    /**
     * Tip views are created lazily once and then reused for every later video.
     */
    private var tipsView: AdTipsView? = null
    private var bigTipsView: AdBigTipsView? = null
    /**
     * Wall-clock milliseconds of the last interstitial shown. Only the interstitial onAdShowed
     * sets it, so video ads do not count toward the interval.
     */
    private var lastAdShowTime = 0L

    /**
     * VIP users get onRewarded at once, without any ad. A position already loading, or a request
     * made within the configured interval, gets onFailed instead.
     */
    fun loadInterstitialAd(
        activity: Activity,
        position: String,
        adCallback: AdCallback? = null
    ) {
        if (VipManager.isVip()) {
            adCallback?.onRewarded()
            return
        }
        if (interstitialLoadingPositions.contains(position)) {
            adCallback?.onFailed()
            return
        }
        //检查距上一次广告是否达到广告间隔
        val cur = System.currentTimeMillis()
        // Example: an interval of 30 s, the last show at 100000 ms and now at 120000 ms gives
        // 20000 < 30000, so the request fails.
        if (cur - lastAdShowTime < (DramaConfig.getAdIntervalSeconds() * 1000L)) {
            adCallback?.onFailed()
            return
        }
        // Added before loading starts, so a repeat call made while the load is pending is refused
        // at the check above.
        interstitialLoadingPositions.add(position)
        // Declared before the listener so the listener's closures can capture it. The listener
        // reads it only when a callback fires, after the assignment below.
        var adWorkerExt: AdWorkerExt? = null
        val listener: SimpleAdListenerExt = object : SimpleAdListenerExt() {
            override fun onAdFailed(msg: String?) {
                super.onAdFailed(msg)
                interstitialLoadingPositions.remove(position)
                adCallback?.onFailed()
                // A failed worker is destroyed here, and a shown worker is destroyed in
                // onAdClosed.
                adWorkerExt?.destroy()
            }

            override fun onAdExtraReward(info: AdExtraRewardInfo?) {}

            override fun onAdShowed() {
                super.onAdShowed()
                lastAdShowTime = System.currentTimeMillis()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                interstitialLoadingPositions.remove(position)
                // The activity may have finished while the ad was loading. In that case the caller
                // is told it failed and the ad is not shown.
                if (activity.isDestroyed || activity.isFinishing) {
                    adCallback?.onFailed()
                    return
                }
                adWorkerExt?.show(activity)
            }

            override fun onAdShowFailed(errorInfo: ErrorInfo?) {
                super.onAdShowFailed(errorInfo)
                adCallback?.onFailed()
            }

            override fun onAdShowFailed() {
                super.onAdShowFailed()
                adCallback?.onFailed()
            }

            override fun onAdClicked() {
                super.onAdClicked()
            }

            // For interstitials, closing counts as completion and is reported as onRewarded, with
            // no check on whether the reward is valid.
            override fun onAdClosed() {
                super.onAdClosed()
                adCallback?.onRewarded()
                adWorkerExt?.destroy()
            }

            override fun onRewardFinish() {
                super.onRewardFinish()
            }

            override fun onSkippedVideo() {
                super.onSkippedVideo()
            }

            override fun onStimulateSuccess() {
                super.onStimulateSuccess()
            }

            override fun onVideoFinish() {
                super.onVideoFinish()
            }

            override fun onStimulateFail(errorInfo: ErrorInfo?) {

            }
        }
        // Preloaded path: the listener is attached to the stored worker, which is then used. No
        // load call is made on this path.
        if (PreloadAdManager.hasPreloadedAd(position)) {
            adWorkerExt = PreloadAdManager.getPreloadedAd(position)
            PreloadAdManager.setPreloadListener(position, listener)
            PreloadAdManager.usePreloadedAd(position, activity)
        } else {
            adWorkerExt = AdWorkerExt(
                activity,
                SceneAdRequest(position),
                null,
                listener
            )
            adWorkerExt?.load()
        }
        // Runs for both the preloaded and the fresh worker.
        adWorkerExt?.trackMGet()
    }

    /**
     * VIP users and duplicate positions return silently, without a callback.
     */
    fun loadBannerAd(
        activity: Activity,
        viewGroup: ViewGroup,
        position: String,
        adCallback: AdCallback? = null
    ) {
        if (VipManager.isVip()) return
        if (bannerLoadingPositions.contains(position))
            return
        val adWorkerParamsBanner = AdWorkerParams()
        // The container is passed through the params so the banner renders into viewGroup.
        adWorkerParamsBanner.setBannerContainer(viewGroup)
        val adWorkerExt = AdWorkerExt(
            activity,
            SceneAdRequest(position),
            adWorkerParamsBanner
        )
        adWorkerExt.setAdListener(
            object : SimpleAdListenerExt() {
                // Closing empties and hides the container and releases the worker.
                override fun onAdClosed() {
                    super.onAdClosed()
                    viewGroup.removeAllViews()
                    viewGroup.visibility = View.GONE
                    adWorkerExt.destroy()
                }

                override fun onAdFailed(msg: String?) {
                    super.onAdFailed(msg)
                    bannerLoadingPositions.remove(position)
                    adCallback?.onFailed()
                }

                override fun onAdExtraReward(info: AdExtraRewardInfo?) {}

                override fun onAdShowed() {
                    super.onAdShowed()
                    adCallback?.onShow()
                }

                override fun onRewardFinish() {
                    super.onRewardFinish()
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    bannerLoadingPositions.remove(position)
                    if (activity.isDestroyed || activity.isFinishing) {
                        adCallback?.onFailed()
                        return
                    }
                    // Cleared and made visible just before show, so only the new banner occupies
                    // the container.
                    viewGroup.visibility = View.VISIBLE
                    viewGroup.removeAllViews()
                    adWorkerExt.show(activity)
                }

                override fun onAdShowFailed(errorInfo: ErrorInfo?) {
                    super.onAdShowFailed(errorInfo)
                    viewGroup.visibility = View.GONE
                    adCallback?.onFailed()
                }

                override fun onAdShowFailed() {
                    super.onAdShowFailed()
                    viewGroup.visibility = View.GONE
                    adCallback?.onFailed()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onSkippedVideo() {
                    super.onSkippedVideo()
                }

                override fun onStimulateFail(errorInfo: ErrorInfo?) {

                }

                override fun onStimulateSuccess() {
                    super.onStimulateSuccess()
                }

                override fun onVideoFinish() {
                    super.onVideoFinish()
                }
            })
        adWorkerExt.load()
        adWorkerExt.trackMGet()
        // The position is recorded only after load() has been called.
        bannerLoadingPositions.add(position)
    }

    /**
     * VIP users get onRewarded(0). A duplicate request for a position already loading returns with
     * no callback at all.
     */
    fun loadVideoAd(
        activity: Activity,
        position: String,
        adCallback: AdCallback,
        source: String? = null
    ) {
        if (VipManager.isVip()) {
            adCallback.onRewarded(0)
            return
        }
        if (videoLoadingPositions.contains(position))
            return
        videoLoadingPositions.add(position)
        var adWorkerExt: AdWorkerExt? = null
        val listener = object : SimpleAdListenerExt() {
            // The value starts at 2 and becomes 1 after a click. It is sent in the report after
            // close.
            var type = 2
            // Both values are copied from adInfo when the ad shows, so they stay available after
            // the worker is destroyed on close.
            var rewardFlag: Boolean? = null
            var ecpm: Int? = null

            override fun onAdFailed(msg: String?) {
                super.onAdFailed(msg)
                videoLoadingPositions.remove(position)
                // Every callback to the caller goes through scope, which posts it to the main
                // thread.
                scope.launch { adCallback.onFailed() }
                dismissLoadingDialog()
            }

            override fun onAdExtraReward(info: AdExtraRewardInfo?) {}

            override fun onAdShowed() {
                super.onAdShowed()
                scope.launch { adCallback.onShow() }
                // Tip overlays appear only for reward-video or full-video sources.
                adWorkerExt?.adInfo?.getSourceType()?.let {
                    if (it == AdSourceType.REWARD_VIDEO || it == AdSourceType.FULL_VIDEO) {
                        showTips(position, activity)
                        showBigTips(position, activity)
                    }
                }
                // The eCPM is truncated to an Int.
                adWorkerExt?.adInfo?.let { ecpm = it.getEcpm().toInt() }
                adWorkerExt?.adInfo?.getRewardFlag()?.let { rewardFlag = it }
                dismissLoadingDialog()
                // Tracking events fire only for particular fixed positions and for the position
                // returned by FeatureConfig.
                if (position == leiting.huren("")) {
                    DramaTracker.trackStatusDetails(leiting.huren(""), source)
                }
                if (position == FeatureConfig.getAdPosition()) {
                    DramaTracker.trackTitleClick(leiting.huren(""))
                }
                if (position == leiting.huren("")) {
                    DramaTracker.trackStatusDetails(leiting.huren(""), source)
                }
            }

            override fun onAdClosed() {
                super.onAdClosed()
                hideTips()
                hideBigTips()
                // Defaults to true when there is no adInfo, so the report is still sent.
                var shouldReportAfterClose = adWorkerExt?.adInfo?.isRewardValid() ?: true
                // For GameBusinessSdk VIP users, a positive cached reward replaces ecpm. Otherwise
                // the current ecpm is cached, or 0 if it is null. Example: with the cache at 0 and
                // ecpm at 150, the cache becomes 150. On a later close, 150 is used whatever that
                // ad's own eCPM is.
                if (GameBusinessSdk.isVip()) {
                    AdRewardCache.getAdReward().let {
                        if (it > 0) {
                            ecpm = it
                        } else {
                            AdRewardCache.setAdReward(ecpm ?: 0)
                        }
                    }
                }
                // The worker is destroyed before the report is sent, because the values the report
                // needs are already in the listener's fields.
                adWorkerExt?.destroy()
                if (shouldReportAfterClose) {
                    val upLoadAdRequest = JSONObject()
                    val kv = JSONObject()
                    kv.put(leiting.huren(""), position)
                    kv.put(leiting.huren(""), type)
                    // The eCPM and reward-flag keys are added only when those values are non-null.
                    ecpm?.let { kv.put(leiting.huren(""), it) }
                    rewardFlag?.let { kv.put(leiting.huren(""), it) }
                    // The category is 2 for one fixed position, 3 for FeatureConfig's ad position
                    // and 1 for every other position.
                    kv.put(
                        leiting.huren(""),
                        if (position == leiting.huren("")) {
                            2
                        } else if (position == FeatureConfig.getAdPosition()) {
                            3
                        } else {
                            1
                        }
                    )
                    upLoadAdRequest.put(leiting.huren(""), kv)
                    upLoadAdRequest.put(leiting.huren(""), leiting.huren(""))
                    RequestNetData
                        .postData(upLoadAdRequest, object : JsonCallback {
                            override fun callback(jsonObject: JSONObject) {
                                val statusCode = jsonObject.optInt(leiting.huren(""))
                                // Any status from 200 to 299 counts as success, and a missing
                                // status reads as 0, which counts as failure.
                                val success = statusCode in 200..299
                                val dataStr = jsonObject.optString(leiting.huren(""), "")
                                if (success) {
                                    // A blank data string skips parsing, and a successful parse
                                    // with no userLevel leaves FeatureConfig unchanged.
                                    if (!dataStr.isBlank()) {
                                        val upLoadAdBean = Gson().fromJson(
                                            dataStr, UpLoadAdBean::class.java
                                        )
                                        upLoadAdBean?.data?.userLevel?.let {
                                            FeatureConfig.setAddExp(it.addExp)
                                            FeatureConfig.setCurrentExp(it.currentExp)
                                            FeatureConfig.setLevel(it.level)
                                            FeatureConfig.setTargetExp(it.targetExp)
                                        }
                                    }
                                }
                                // The caller is rewarded once the request callback runs, whether
                                // or not the status was a success.
                                scope.launch { adCallback.onRewarded(ecpm) }
                            }
                        })
                } else {
                    // When the reward is not valid, the caller gets onFailed and no report is
                    // sent.
                    scope.launch { adCallback.onFailed() }
                }
            }

            override fun onSkippedVideo() {
                super.onSkippedVideo()
            }


            override fun onRewardFinish() {
                super.onRewardFinish()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // Removing the position here allows the next load for it even if showing then
                // fails.
                videoLoadingPositions.remove(position)
                if (activity.isDestroyed || activity.isFinishing) {
                    scope.launch { adCallback.onFailed() }
                    return
                }
                adWorkerExt?.show(activity)
            }

            override fun onAdShowFailed(errorInfo: ErrorInfo?) {
                super.onAdShowFailed(errorInfo)
                scope.launch { adCallback.onFailed() }
                dismissLoadingDialog()
            }

            override fun onAdShowFailed() {
                super.onAdShowFailed()
                scope.launch { adCallback.onFailed() }
                dismissLoadingDialog()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                // A click switches the reported type to 1.
                type = 1
            }

            override fun onVideoFinish() {
                super.onVideoFinish()
            }

            override fun onStimulateSuccess() {
                super.onStimulateSuccess()
            }

            override fun onStimulateFail(errorInfo: ErrorInfo?) {

            }
        }
        // The preloaded path opens no loading dialog, because nothing needs to load.
        if (PreloadAdManager.hasPreloadedAd(position)) {
            adWorkerExt = PreloadAdManager.getPreloadedAd(position)
            PreloadAdManager.setPreloadListener(position, listener)
            PreloadAdManager.usePreloadedAd(position, activity)
        } else {
            adWorkerExt = AdWorkerExt(
                activity,
                SceneAdRequest(position),
                null,
                listener
            )
            adWorkerExt?.load()
            // The dialog is opened after load() is called, so it appears while the fresh worker
            // loads.
            showLoadingDialog(activity)
        }
        adWorkerExt?.trackMGet()
    }

    private fun showLoadingDialog(context: Activity) {
        // Creating and showing a dialog on a finishing or destroyed activity is skipped.
        if (context.isFinishing || context.isDestroyed) return
        loadingDialog = AdLoadingDialog(context)
        loadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        // Only the dialog currently referenced is dismissed. The reference is kept afterwards.
        loadingDialog?.dismiss()
    }

    private fun showTips(position: String, context: Context) {
        if (tipsView == null) {
            // Built with the application context, so the view does not hold on to the activity.
            tipsView = AdTipsView(context.applicationContext)
        }
        // One fixed position gets one tip text with false passed to showSpanned. Every other
        // position gets another text with true.
        if (position == leiting.huren("")) {
            val tips = leiting.huren("")
            tipsView?.showSpanned(HtmlCompat.fromHtml(tips, HtmlCompat.FROM_HTML_MODE_LEGACY), false)
        } else {
            val tips = leiting.huren("")
            tipsView?.showSpanned(HtmlCompat.fromHtml(tips, HtmlCompat.FROM_HTML_MODE_LEGACY), true)
        }
    }

    private fun hideTips() {
        tipsView?.hide()
    }

    private fun showBigTips(position: String, context: Context) {
        if (bigTipsView == null) {
            bigTipsView = AdBigTipsView(context.applicationContext)
        }
        // The same tip text is shown for every position.
        val tips = leiting.huren("")
        bigTipsView?.showSpanned(HtmlCompat.fromHtml(tips, HtmlCompat.FROM_HTML_MODE_LEGACY))
    }

    private fun hideBigTips() {
        bigTipsView?.hide()
    }

    /** 调用方以 onClose / onClosed / onAdClosed 实现"没有奖励就结束", 未实现的转到下一个 */
    interface AdCallback {
        /**
         * ecpm is 0 for VIP users and may be null when the ad gave no adInfo.
         */
        fun onRewarded(ecpm: Int? = 0)
        fun onShow()
        /**
         * Each default forwards to the next: onFailed to onClose, then to onClosed, then to
         * onAdClosed, which does nothing. Overriding any one of them therefore also catches
         * failures that are not handled earlier in the chain.
         */
        fun onFailed() = onClose()
        fun onClose() = onClosed()
        fun onClosed() = onAdClosed()
        fun onAdClosed() {}
    }
}
