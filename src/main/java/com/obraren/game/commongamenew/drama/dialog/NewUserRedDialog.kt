/*
 * Builds a dimmed new-user dialog and loads a banner ad into its container during setup. The close
 * button dismisses and then runs the negative listener. The receive button runs the positive
 * listener but leaves the dialog open. The close button is made visible three seconds after setup,
 * and the setup and each click report to DramaTracker.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.leiting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.DramaTracker

class NewUserRedDialog(val activity: Activity)
    : BaseDialog(activity, R.layout.dialog_new_user_red, false) {

    /**
     * Uses the main dispatcher so the delayed visibility change runs on the UI thread.
     */
    private val appScope = CoroutineScope(Dispatchers.Main)
    private lateinit var mAdContainer : ViewGroup

    override fun initView() {
        setDimAmount(0.8f)
        val btnClose = findViewById<View>(R.id.btn_close)
        btnClose?.setOnClickListener {
            dismiss()
            mNegativeListener?.run()
            DramaTracker.trackStatusDetails(leiting.huren(""))
        }

        findViewById<View>(R.id.btn_receive)?.setOnClickListener {
            mPositiveListener?.run()
            DramaTracker.trackStatusDetails(leiting.huren(""))
        }

        // 3秒后显示关闭按钮
        appScope.launch {
            delay(3000)
            btnClose?.visibility = View.VISIBLE
        }

        // The layout must contain ad_container, or initView throws here before the ad loads.
        mAdContainer = findViewById<ViewGroup>(R.id.ad_container)!!
        AdLoader.loadBannerAd(activity, mAdContainer, leiting.huren(""))
        DramaTracker.trackStatusDetails(leiting.huren(""))
    }

}
