/*
 * Shows a withdrawal-in-progress dialog that runs a three-second progress bar and then makes sure
 * a WeChat account is bound before it sends the withdrawal request for the given item. Control
 * runs from initView to startLoadingAnim, whose end listener calls checkWechatBind. A bound
 * account goes straight to withdraw; otherwise the flow passes through quickWechatBind, bindWechat
 * and the server bind call before withdraw. A successful reply swaps the progress bar for the
 * receive button and shows a notice for three seconds. Failures either show a toast, dismiss the
 * dialog and run the negative listener, or fall back to WechatBindDialog.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.relax.game.business.util.AccountManager
import com.relax.game.data.bean.BaseData
import com.relax.game.data.bean.SocialInfo
import com.relax.game.data.net.RequestNetData
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import com.obraren.game.commongamenew.drama.widget.GradientHorizontalProgressView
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
import unnamed.MoneyFormatter

class WithdrawSuccessDialog(
    val activity: Activity,
    val withdrawItem: WithdrawItem,
    val source: String? = null
) : BaseDialog(activity, R.layout.dialog_withdraw_success, true) {

    /**
     * Job that hides the notification after its delay; dismiss cancels it.
     */
    private var mJob: Job? = null
    /**
     * Kept as a field so dismiss can remove its listeners and cancel it.
     */
    private var mLoadingAnim: ValueAnimator? = null
    /**
     * Uses the Main dispatcher so the delayed visibility change runs on the UI thread.
     */
    private val appScope = CoroutineScope(Dispatchers.Main)

    /**
     * These lateinit views are assigned in initView, so any method that touches them must run
     * after it.
     */
    private lateinit var mProgressView: GradientHorizontalProgressView
    private lateinit var mBtnReceive: View
    private lateinit var mNotificationView: View
    private lateinit var mAdContainer: ViewGroup

    private fun startLoadingAnim() {
        // The value goes from 0 to 1 linearly over 3000 ms, so at 1500 ms the bar shows 0.5.
        mLoadingAnim = ValueAnimator.ofFloat(0f, 1f)
        mLoadingAnim?.duration = 3000
        mLoadingAnim?.interpolator = LinearInterpolator()
        mLoadingAnim?.addUpdateListener {
            val value = it.animatedValue as Float
            mProgressView.setProgress(value)
        }
        mLoadingAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Runs once the bar reaches 1 and starts the bind check and withdrawal.
            // ValueAnimator.cancel also ends through this callback, which is why dismiss removes
            // the listeners first.
            override fun onAnimationEnd(animation: Animator?) {
                checkWechatBind()
            }
            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        mLoadingAnim?.start()
    }

    private fun checkWechatBind() {
        if (FeatureConfig.isWechatBound()) {
            //已绑定，直接提现
            withdraw()
        } else {
            quickWechatBind()
        }
    }

    private fun loadFeedAd() {
        AdLoader.loadBannerAd(activity, mAdContainer, leiting.huren(""))
    }

    private fun showNotification() {
        mNotificationView.visibility = View.VISIBLE
        // Hides the notice after 3000 ms unless dismiss cancels the job first.
        mJob = appScope.launch {
            delay(3000)
            mNotificationView.visibility = View.GONE
        }
    }

    /**
     * Sends the item's id and type inside a nested object. The reply leads either to
     * showRewardView or to a toast, dismissal and the negative listener.
     */
    fun withdraw() {
        val params = JSONObject().apply {
            put(leiting.huren(""), leiting.huren(""))
            put(leiting.huren(""), JSONObject().apply {
                put(leiting.huren(""), withdrawItem.id)
                put(leiting.huren(""), withdrawItem.type)
            })
        }
        RequestNetData.requestWithdraw(params, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                // Replies that arrive after the dialog has closed are dropped, so no views or
                // listeners are touched.
                if (!isShowing) return
                val code = jsonObject.optInt(leiting.huren(""))
                // Only a 2xx outer code counts as success: 200 passes, while 404, or a missing
                // code read as 0, fails.
                val isSuccess = code in 200..299
                val dataStr = jsonObject.optString(leiting.huren(""), "")
                if (isSuccess && dataStr.isNotBlank()) {
                    val baseData = Gson().fromJson(dataStr, BaseData::class.java)
                    // The outer call can succeed while the inner code is nonzero, for example 1.
                    // In that case the server's message is shown and the dialog closes.
                    if (baseData.code == 0) {
                        //提现成功
                        showRewardView()
                    } else {
                        Toast.makeText(context, baseData.message, Toast.LENGTH_SHORT).show()
                        dismiss()
                        mNegativeListener?.run()
                    }
                } else {
                    Toast.makeText(context, leiting.huren(""), Toast.LENGTH_SHORT).show()
                    dismiss()
                    mNegativeListener?.run()
                }
            }

        })
    }

    /**
     * Replaces the progress bar with the receive button, which runs the positive listener when
     * tapped.
     */
    private fun showRewardView() {
        mProgressView.visibility = View.GONE
        mBtnReceive.visibility = View.VISIBLE
        showNotification()
        DramaTracker.trackStatusMoney(leiting.huren(""), withdrawItem.amount)
    }


    /**
     * Fallback used when quick binding fails or is declined. Confirming retries withdraw;
     * cancelling closes this dialog and runs the negative listener.
     */
    fun showWechatBindDialog() {
        val dialog = WechatBindDialog(activity, withdrawItem, source)
        dialog.show()
        dialog.setDialogListener(
            {
                withdraw()
            }, {
                dismiss()
                mNegativeListener?.run()
            })

    }

    private fun quickWechatBind() {
        // Channel codes of 100 or more skip the login prompt and go straight to authorization.
        // Other channels first see WechatLoginDialog, whose cancel path opens the bind dialog.
        if (ChannelInfo.getChannel().toInt() >= 100) {
            bindWechat()
            return
        }
        val wechatDialog = WechatLoginDialog(activity)
        wechatDialog.setDialogListener({
            bindWechat()
        }, {
            showWechatBindDialog()
        })
        wechatDialog.show()
    }

    /**
     * 绑定微信
     */
    fun bindWechat() {
        //微信授权
        DramaTracker.trackStatusDetails(leiting.huren(""), source)
        MessageLogger.log(leiting.huren(""))
        withdrawItem.apply {
            DramaTracker.trackStatusMoney(leiting.huren(""), amount)
        }
        // Without WeChat installed, the flow stops here with a toast, and this dialog stays open
        // with the bar at full.
        if (!isWechatInstall()) {
            Toast.makeText(activity, leiting.huren(""), Toast.LENGTH_SHORT).show()
            MessageLogger.log(leiting.huren(""))
            return
        }
        // An authorization failure falls back to the bind dialog. On success, the profile fields
        // go to the server for binding.
        AccountManager.login(activity, SHARE_MEDIA.WEIXIN, object : AccountManager.LoginCallback {
            override fun onFail(msg: String) {
                Toast.makeText(activity, leiting.huren(""), Toast.LENGTH_SHORT).show()
                MessageLogger.log(leiting.huren("")+msg+"")
                showWechatBindDialog()
            }

            override fun onSuccess(socialInfo: SocialInfo) {
                RequestNetData.bindWechatUser(
                    socialInfo.unionid,
                    socialInfo.name,
                    socialInfo.openid,
                    socialInfo.gender,
                    socialInfo.iconurl,
                    object : JsonCallback {
                        override fun callback(jsonObject: JSONObject) {
                            val code = jsonObject.optInt(leiting.huren(""))
                            val data = jsonObject.optString(leiting.huren(""))
                            val isSuccess = code in 200..299
                            var loginSuccess = false
                            // The data is parsed only when the outer code is 2xx and the data is
                            // non-blank. The inner code defaults to -1, so a missing field counts
                            // as failure.
                            if (isSuccess && data != null && data.isNotBlank()) {
                                val returnData = JSONObject(data)
                                val returnCode = returnData.optInt(leiting.huren(""), -1)
                                val returnMsg = returnData.optString(leiting.huren(""), "")
                                loginSuccess = returnCode == 0

                                if (loginSuccess) {
                                    MessageLogger.log(leiting.huren(""))
                                } else {
                                    MessageLogger.log(leiting.huren("")+returnMsg+"")
                                }
                            } else {
                                MessageLogger.log(leiting.huren(""))
                            }
                            Toast.makeText(
                                activity,
                                if (loginSuccess) leiting.huren("") else leiting.huren(""),
                                Toast.LENGTH_SHORT
                            ).show()

                            // Local login state and the avatar are stored only after the server
                            // confirms the bind; the withdrawal is then retried.
                            if (loginSuccess) {
                                FeatureConfig.setLoggedIn(true)
                                FeatureConfig.setAvatarUrl(socialInfo.iconurl)
                                withdrawItem.apply {
                                    DramaTracker.trackStatusMoney(leiting.huren(""), amount)
                                }
                                withdraw()
                            } else {
                                showWechatBindDialog()
                            }
                        }

                    })
            }

        })

    }

    override fun dismiss() {
        // The job is cancelled first so the pending hide cannot run. Listeners are removed before
        // cancel because cancel dispatches onAnimationEnd, which would otherwise start
        // checkWechatBind.
        mJob?.cancel()
        mLoadingAnim?.removeAllUpdateListeners()
        mLoadingAnim?.removeAllListeners()
        mLoadingAnim?.cancel()
        super.dismiss()
    }

    override fun initView() {
        setDimAmount(0.8f)
        mAdContainer = findViewById(R.id.ad_container)
        // Converts points to money by dividing by the configured rate. For example, 3000 points at
        // a rate of 10000 gives 0.3, which is passed to MoneyFormatter with 2.
        val moneyYuan =
            withdrawItem.cashOutPoint.toDouble().div(FeatureConfig.getCashOutRate())
        val moneyText = MoneyFormatter.format(moneyYuan, 2)
        findViewById<TextView>(R.id.tv_money)?.text = leiting.huren("")+moneyText
        findViewById<TextView>(R.id.notify_content)?.text =
            leiting.huren("")+moneyText+leiting.huren("")
        mProgressView = findViewById(R.id.loading_progress)
        mBtnReceive = findViewById(R.id.btn_receive)
        // This button becomes visible only after a successful withdrawal. Tapping it closes the
        // dialog and runs the positive listener.
        mBtnReceive.setOnClickListener {
            dismiss()
            mPositiveListener?.run()
            DramaTracker.trackStatusMoney(leiting.huren(""), withdrawItem.amount)
        }
        mNotificationView = findViewById(R.id.notification_view)

        // Starting the animation here sets off the whole bind-and-withdraw chain once the bar
        // fills.
        startLoadingAnim()

        loadFeedAd()
        DramaTracker.trackStatusMoney(leiting.huren(""), withdrawItem.amount)
    }

    /**
     * Asks UMShareAPI whether the WeChat client is installed; bindWechat checks this before
     * attempting login.
     */
    fun isWechatInstall(): Boolean {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)
    }
}
