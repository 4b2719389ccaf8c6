/*
 * Shows a splash ad and closes the activity once the ad ends, fails, or a timeout runs out. On
 * create it finds the container, builds an AdWorkerExt for scene 20001 whose listener shows the ad
 * when loaded, starts loading, and launches a main-thread countdown. The ad callbacks and the
 * countdown close through closeSplash, which clears the container, destroys the worker and
 * finishes; the countdown is cancelled in onDestroy.
 */
package com.obraren.game.commongamenew.activity

import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.xm.ark.adcore.core.AdWorkerParams
import com.xm.ark.adcore.core.bean.ErrorInfo
import com.xm.ark.adcore.core.bean.ExtraRewardInfo
import com.xm.ark.base.common.ad.SceneAdRequest
import com.xm.ark.ext.AdWorkerExt
import com.xm.ark.ext.SimpleAdListenerExt
import com.obraren.game.commongamenew.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.AdLog
import unnamed.SplashConfig

/**
 * 开屏页
 */
class SplashActivity : AppCompatActivity(R.layout.activity_splash) {
    private var mAdWorker: AdWorkerExt? = null
    /**
     * Started after loading and cancelled in onDestroy, so it does not fire after the activity is
     * destroyed.
     */
    private var mJobCountDown: Job? = null
    private lateinit var mSplashContainer: ViewGroup
    private val appScope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        mSplashContainer = findViewById(R.id.ad_container)

        showSplash()
    }

    private fun showSplash() {
        val timeout = SplashConfig.getSplashTimeOut()
        var adWorkerParams = AdWorkerParams()
        // The ad is rendered into this container, which closeSplash later empties.
        adWorkerParams.bannerContainer = mSplashContainer
        val scene = "20001"
        mAdWorker = AdWorkerExt(context = this, sceneAdRequest = SceneAdRequest(scene),
            adWorkerParams, object : SimpleAdListenerExt() {
                override fun onAdLoaded() {
                    // Showing starts as soon as the load succeeds, while the timeout keeps running
                    // in parallel.
                    mAdWorker?.show(this@SplashActivity)
                    AdLog.log("开屏广告" + scene + "填充")
                }

                override fun onAdShowed() {
                    AdLog.log("开屏广告" + scene + "展示")
                }

                // Close, failure, video end, skip and show failure all lead to the same
                // closeSplash exit.
                override fun onAdClosed() {
                    closeSplash()
                }

                override fun onAdFailed(errorType: String?) {
                    closeSplash()
                }

                override fun onVideoFinish() {
                    closeSplash()
                }

                override fun onSkippedVideo() {
                    closeSplash()
                }

                override fun onAdShowFailed() {
                    closeSplash()
                }

                override fun onAdClicked() {
                }

                override fun onAdExtraReward(info: ExtraRewardInfo?) {
                }

                override fun onRewardFinish() {
                }

                override fun onStimulateFail(errorInfo: ErrorInfo?) {
                }

                override fun onStimulateSuccess() {
                }

            })

        mAdWorker?.load()

        // If no callback closes the splash first, the countdown does after timeout milliseconds,
        // since delay takes milliseconds.
        mJobCountDown = appScope.launch {
            delay(timeout)
            closeSplash()
        }
        AdLog.log("开屏广告" + scene + "请求")
    }

    /**
     * 关闭开屏界面
     */
    public fun closeSplash() {
        mSplashContainer.removeAllViews()
        mAdWorker?.destroy()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mJobCountDown?.cancel()
    }
}
