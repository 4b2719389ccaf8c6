/*
 * Shows a new-user reward dialog with looping Lottie animations, a banner ad, a consent checkbox
 * and agreement/policy links, and links claiming the reward to WeChat account binding. initView
 * wires every view once, and clicking the open animation starts the claim path checkWechatBind →
 * bindWechat → AccountManager.login → RequestNetData.submitWechatUser. Only a confirmed bind
 * (already bound, or a server reply with result code 0) reaches mPositiveListener. The close
 * button is revealed after ten seconds by a coroutine job, which dismiss cancels.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.relax.game.business.util.AccountManager
import com.relax.game.data.bean.SocialInfo
import com.relax.game.data.net.RequestNetData
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.xm.ark.support.functions.FunctionEntrance
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.leiting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.ChannelInfo
import unnamed.DramaTracker
import unnamed.FeatureConfig
import unnamed.JsonCallback
import unnamed.MessageLogger
import unnamed.PrivacyConfig

/**
 * The layout, the activity and the boolean flag go to BaseDialog, which supplies findViewById,
 * context, mPositiveListener and mNegativeListener.
 */
class NewUserRedDialogPlus(val activity: Activity) : BaseDialog(activity, R.layout.dialog_new_user_red_plus, true) {
    /**
     * Runs on the main thread, so launched blocks may touch views directly.
     */
    private val appScope = CoroutineScope(Dispatchers.Main)

    private lateinit var mLottieLight: LottieAnimationView
    private lateinit var mLottieOpen: LottieAnimationView
    private lateinit var mAdContainer: ViewGroup
    /**
     * Holds the delayed close-button reveal so dismiss can stop it from running after the dialog
     * is gone.
     */
    private var mJobClose: Job? = null

    override fun dismiss() {
        // Cancelling before super.dismiss stops a pending reveal from changing the close button of
        // a dismissed dialog.
        mJobClose?.cancel()

        super.dismiss()
    }

    override fun initView() {

        mLottieLight = findViewById(R.id.lottie_light)
        mLottieOpen = findViewById(R.id.lottie_open)
        val closeView = findViewById<View>(R.id.btn_close)

        mLottieLight.playAnimation()
        mLottieOpen.playAnimation()

        val tipsView = findViewById<ImageView>(R.id.iv_tips)

        val checkBox = findViewById<CheckBox>(R.id.checkbox)
        // The checkbox starts checked only when the numeric channel is 100 or higher. For example,
        // channel 120 starts checked and hides the tip, and channel 5 starts unchecked and shows
        // it.
        checkBox?.isChecked = ChannelInfo.getChannel().toInt() >= 100
        tipsView?.visibility = if (checkBox?.isChecked != true) View.VISIBLE else View.GONE
        // Keeps the tip image as the inverse of the checkbox for the rest of the dialog's life.
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            tipsView?.visibility = if (isChecked) View.GONE else View.VISIBLE
        }

        val tvPrivacy = findViewById<TextView>(R.id.tv_privacy)
        // Without LinkMovementMethod the ClickableSpans below draw but never receive clicks.
        tvPrivacy?.movementMethod = LinkMovementMethod.getInstance()
        val spannableString = SpannableString(leiting.huren(""))
        // Span ends are exclusive, so this link covers characters 7 to 10 of the decoded text.
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    FunctionEntrance.launchAgreementPage(context)
                }
            },
            7,
            11,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Covers characters 14 to 17, using the same exclusive-end rule as the agreement link.
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    FunctionEntrance.launchPolicyPage(context)
                }
            },
            14,
            18,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvPrivacy?.text = spannableString

        mAdContainer = findViewById(R.id.ad_container)

        AdLoader.loadBannerAd(
            activity,
            mAdContainer,
            leiting.huren("")
        )

        // Dismisses first, so any pending reveal job is cancelled, then runs the negative listener
        // and records the close event.
        closeView?.setOnClickListener {
            dismiss()

            mNegativeListener?.run()
            DramaTracker.trackStatusDetails(leiting.huren(""))
        }

        mLottieOpen.setOnClickListener {
            // Nothing happens, not even tracking, until privacy consent has been given.
            if (!PrivacyConfig.isPrivacyAgreed()) return@setOnClickListener

            // With the box unchecked, no binding or positive callback happens; only the click is
            // tracked.
            if (checkBox != null && checkBox.isChecked) {
                // 需要绑定
                checkWechatBind()
            }

            DramaTracker.trackStatusDetails(leiting.huren(""))
        }

        // Show the close button after a delay
        mJobClose = appScope.launch {
            // The 10000 ms delay keeps the close button hidden for ten seconds after initView
            // runs.
            delay(10000)
            closeView?.visibility = View.VISIBLE
        }

        DramaTracker.trackStatusDetails(leiting.huren(""))
    }

    private fun checkWechatBind() {
        // An account that is already bound skips login entirely and gets the positive callback at
        // once.
        if (FeatureConfig.isWechatBound()) {
            mPositiveListener?.run()
            return
        } else {
            bindWechat()
        }
    }

    fun isWechatInstall(): Boolean {
        return UMShareAPI.get(activity).isInstall(
            activity,
            SHARE_MEDIA.WEIXIN
        )
    }

    fun bindWechat() {
        MessageLogger.log(leiting.huren(""))

        // Without the WeChat app, a toast and a log line end the flow, and no login is tried.
        if (!isWechatInstall()) {
            Toast.makeText(
                activity,
                leiting.huren(""),
                Toast.LENGTH_SHORT
            ).show()
            MessageLogger.log(leiting.huren(""))
            return
        }
        // On failure the login listener only shows a toast and logs msg, so the dialog stays open
        // and the user can click again.
        AccountManager.login(activity, SHARE_MEDIA.WEIXIN, object : AccountManager.LoginListener {
            override fun onFail(msg: String) {
                Toast.makeText(
                    activity,
                    leiting.huren(""),
                    Toast.LENGTH_SHORT
                ).show()
                MessageLogger.log(leiting.huren("") + msg + "")
            }

            override fun onSuccess(socialInfo: SocialInfo) {
                // The identity from the social login goes to the server, and the reply decides
                // success.
                RequestNetData.submitWechatUser(
                    socialInfo.unionid,
                    socialInfo.name,
                    socialInfo.openid,
                    socialInfo.gender,
                    socialInfo.iconurl,
                    object : JsonCallback {
                    override fun callback(jsonObject: JSONObject) {
                        val code = jsonObject.optInt(leiting.huren(""))
                        val data = jsonObject.optString(leiting.huren(""))
                        var success = false

                        // Success needs an HTTP-style code from 200 to 299 and a non-blank data
                        // string, which is parsed as nested JSON. For example, code 200 with an
                        // inner result code of 0 succeeds, while code 500, or an inner code that
                        // is missing (so it defaults to -1), fails.
                        if (code in 200..299 && !data.isNullOrBlank()) {
                            val resultJson = JSONObject(data)
                            val resultCode = resultJson.optInt(leiting.huren(""), -1)
                            val message = resultJson.optString(leiting.huren(""), "")

                            success = resultCode == 0

                            MessageLogger.log(
                                if (success)
                                    leiting.huren("")
                               else
                                    leiting.huren("") + message + ""
                            )
                        } else {
                            MessageLogger.log(leiting.huren(""))
                        }

                        // Runs in both outcomes, with the text picked by success.
                        Toast.makeText(
                            activity,
                            if (success)
                                leiting.huren("")
                            else
                                leiting.huren(""),
                            Toast.LENGTH_SHORT
                        ).show()

                        // The bound flag and avatar are saved before the positive listener runs,
                        // so a later checkWechatBind takes the already-bound branch.
                        if (success) {
                            // 设置绑定状态&头像
                            FeatureConfig.setWechatBound(true)
                            FeatureConfig.setAvatarUrl(socialInfo.iconurl)

                            mPositiveListener?.run()
                        }
                    }
                })
            }
        })
    }
}
