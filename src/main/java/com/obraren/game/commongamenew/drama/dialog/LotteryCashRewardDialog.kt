/*
 * Shows a reward popup that plays a three-second loading bar with the reward amount, then either
 * reveals the reward or walks the user through WeChat binding first. initView fills every text
 * from rewardPoint and adTimes and starts the animator, whose end callback calls checkWechatBind.
 * If the account is already bound, showRewardView runs directly. Otherwise quickWechatBind leads
 * to bindWechat, which does an AccountManager login and then a RequestNetData bind request. A
 * failed bind falls back to WechatBindDialog, whose confirm shows the reward and reports
 * cashOutId, and whose cancel closes this dialog. dismiss stops the animator and any pending
 * notification hide.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat

import com.relax.game.business.util.AccountManager
import com.relax.game.data.bean.SocialInfo
import com.relax.game.data.net.RequestNetData
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.widget.HorizontalProgressView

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

/**
 * 功能描述：打开抽奖红包的弹窗
 *
 */
class LotteryCashRewardDialog(
    val activity: Activity,
    val rewardPoint: Int,
    val adTimes: Int,
    val cashOutId: Long? = null,
    val source: String? = null
) : BaseDialog(
    activity,
    R.layout.dialog_lottery_cash_reward,
    true
) {
    /**
     * These lateinit views are assigned in initView with !!, so the layout must contain these ids,
     * and every later method relies on initView having run first.
     */
    private lateinit var mLoadingView: View
    private lateinit var mRewardView: View
    private lateinit var mNotificationView: View
    private lateinit var mProgressView: HorizontalProgressView
    /**
     * This is kept as a field so dismiss can detach its listeners and cancel it.
     */
    private var mLoadingAnim: ValueAnimator? = null
    private val appScope = CoroutineScope(Dispatchers.Main)
    /**
     * This holds the delayed hide started by showNotification, so dismiss can cancel it before the
     * view goes away.
     */
    private var mJob: Job? = null

    /**
     * All text is built from the constructor values at creation time, and the loading animation
     * starts last, once the views it drives exist.
     */
    override fun initView() {
        mLoadingView = findViewById(R.id.loading_view)!!
        mRewardView = findViewById(R.id.reward_view)!!
        mNotificationView = findViewById(R.id.notification_view)!!
        mProgressView = findViewById(R.id.loading_progress)!!
        val btnClose = findViewById<View>(R.id.btn_close)
        val btnContinue = findViewById<View>(R.id.btn_continue)
        btnClose?.setOnClickListener {
            dismiss()
        }
        btnContinue?.setOnClickListener {
            dismiss()
        }
        val tvAdRemain = findViewById<TextView>(R.id.tv_ad_remain)
        // A positive count is placed between two decoded pieces and parsed as HTML, so adTimes 3
        // puts "3" in the middle. Zero or a negative count uses a separate fixed text.
        if (adTimes > 0) {
            tvAdRemain?.text =
                HtmlCompat.fromHtml(StringDecoder.decode("") + adTimes + StringDecoder.decode(""), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            tvAdRemain?.text = StringDecoder.decode("")
        }
        val tvLoadingMoney = findViewById<TextView>(R.id.tv_loading_money)
        // The points are divided by the configured rate before formatting. For example,
        // rewardPoint 500 with a rate of 10000 gives 0.05, which is then passed to
        // MoneyFormatter.format with 2 as its digit argument.
        val money = MoneyFormatter.format((rewardPoint.toDouble() / FeatureConfig.getPointRate()), 2)
        tvLoadingMoney?.text = "+$money"
        val tvMoney = findViewById<TextView>(R.id.tv_money)
        val spannableString = SpannableString(money + StringDecoder.decode(""))
        // The span covers only the last character of the money-plus-suffix string and scales it to
        // about 0.42 of the normal size, leaving the number itself full size.
        val span = RelativeSizeSpan(0.42105263f)
        spannableString.setSpan(
            span,
            spannableString.length - 1,
            spannableString.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvMoney?.text = spannableString
        val notifyContent = findViewById<TextView>(R.id.notify_content)
        notifyContent?.text = StringDecoder.decode("") + money + StringDecoder.decode("")
        // Starting here means the flow from loading to reward or binding begins as soon as the
        // view is initialised.
        startLoadingAnim()
    }

    /**
     * The tracker event is sent once, when loading starts, and is tagged with the caller's source.
     */
    private fun startLoadingAnim() {
        DramaTracker.trackStatusDetails(StringDecoder.decode(""), source)
        mLoadingAnim = ValueAnimator.ofFloat(0F, 1F)
        // With a linear interpolator over 3000 ms, progress grows evenly from 0 to 1, so at 1500
        // ms the bar shows 0.5.
        mLoadingAnim?.duration = 3000
        mLoadingAnim?.interpolator = LinearInterpolator()
        mLoadingAnim?.addUpdateListener { animation ->
            val value: Float = animation.animatedValue as Float
            mProgressView.setProgress(value)
        }

        mLoadingAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}

            // Only a natural end moves the flow on. dismiss removes this listener before cancel,
            // so cancelling never reaches checkWechatBind.
            override fun onAnimationEnd(animation: Animator?) {
                checkWechatBind()
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationRepeat(animation: Animator?) {}
        })
        mLoadingAnim?.start()
    }

    /**
     * Loading is hidden before either branch runs. The bound flag comes from FeatureConfig, which
     * bindWechat sets after a successful bind.
     */
    private fun checkWechatBind() {
        mLoadingView.visibility = View.GONE
        if (FeatureConfig.isWechatBound()) {
            showRewardView()
        } else {
            quickWechatBind()
        }
    }

    private fun isWechatInstall(): Boolean {
        // 判断是否安装微信App
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)
    }


    private fun quickWechatBind() {
        // Channels below 100, such as 42, first see WechatLoginDialog, where confirm binds and
        // cancel opens the bind dialog. Channels of 100 and above go straight to bindWechat.
        if (ChannelInfo.getChannel().toInt() < 100) {
            val wechatLoginDialog = WechatLoginDialog(activity)
            wechatLoginDialog.setDialogListener(confirmTask = {
                this.bindWechat()
            }, cancelTask = {
                this.showWechatBindDialog()
            })
            wechatLoginDialog.show()
        } else {
            bindWechat()
        }
    }


    /**
     * The coroutine runs on the main dispatcher, so after 3000 ms it can hide the view directly.
     * dismiss cancels mJob so the hide cannot fire after the dialog is closed.
     */
    private fun showNotification() {
        mNotificationView.visibility = View.VISIBLE
        mJob = appScope.launch {
            delay(3000)
            mNotificationView.visibility = View.GONE
        }
    }

    /**
     * This is reached from three places: an already-bound account, a successful bind in
     * bindWechat, and confirm in WechatBindDialog. Each path reports the rewarded points to the
     * tracker.
     */
    private fun showRewardView() {
        mRewardView.visibility = View.VISIBLE
        showNotification()
        DramaTracker.trackStatusDetails(
            StringDecoder.decode(""),
            source,
            type = StringDecoder.decode(""),
            point = rewardPoint
        )
    }

    /**
     * On cancel, this dialog closes and the inherited negative listener runs if one is set, ending
     * the reward flow without showing the reward.
     */
    private fun showWechatBindDialog() {
        val wechatBindDialog = WechatBindDialog(activity, source = source)
        wechatBindDialog.show()
        wechatBindDialog.setDialogListener(confirmTask = {
            showRewardView()
            uploadWechatState()
        }, cancelTask = {
            dismiss()
            mNegativeListener?.run()
        })

    }

    // 上报微信绑定状态
    private fun uploadWechatState() {
        // Without a cash-out id there is nothing to report, so no request is sent.
        if (cashOutId == null) {
            return
        }
        val params = JSONObject()
        params.put(StringDecoder.decode(""), StringDecoder.decode(""))
        val messageParam = JSONObject()
        messageParam.put(StringDecoder.decode(""), cashOutId)
        params.put(StringDecoder.decode(""), messageParam)
        RequestNetData.postMessage(params, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
            }
        })
    }

    /**
     * The bind has two stages. The WeChat login must succeed first, then the server bind request
     * is sent using the returned social info.
     */
    fun bindWechat() {
        DramaTracker.trackStatusDetails(StringDecoder.decode(""), source)
        MessageLogger.log(StringDecoder.decode(""))
        // If the WeChat app is missing, the user only gets a toast and the flow stops here, with
        // no fallback dialog.
        if (!isWechatInstall()) {
            Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
            MessageLogger.log(StringDecoder.decode(""))
            return
        }
        AccountManager.login(
            activity,
            SHARE_MEDIA.WEIXIN,
            object : AccountManager.LoginCallback {
                override fun onFail(msg: String) {
                    Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
                    MessageLogger.log(StringDecoder.decode("") + msg+"")
                    showWechatBindDialog()
                }

                // The unionid, name, openid, gender and icon url from the login are all forwarded
                // to the server.
                override fun onSuccess(socialInfo: SocialInfo) {
                    RequestNetData.bindWechat(
                        unionId = socialInfo.unionid,
                        nickName = socialInfo.name,
                        openId = socialInfo.openid,
                        sex = socialInfo.gender,
                        avatarUrl = socialInfo.iconurl,
                        callback = object : JsonCallback {
                            override fun callback(jsonObject: JSONObject) {
                                val statusCode = jsonObject.optInt(StringDecoder.decode(""))
                                val resCodeStr = jsonObject.optString(StringDecoder.decode(""))
                                var success = false
                                // The body is parsed only for an HTTP status from 200 to 299 with
                                // a non-blank body. For example, 204 with a body is parsed, while
                                // 500 or a blank body counts as failure.
                                if (statusCode in 200..299 && resCodeStr.isNotBlank()) {
                                    val data = JSONObject(resCodeStr)
                                    // A missing code defaults to -1, so only an explicit 0 counts
                                    // as success.
                                    val resCode = data.optInt(StringDecoder.decode(""), -1)
                                    val errorInfo = data.optString(StringDecoder.decode(""), "")
                                    success = resCode == 0
                                    MessageLogger.log(
                                        if (success) {
                                            StringDecoder.decode("")
                                        } else {
                                            StringDecoder.decode("") + errorInfo
                                        }
                                    )
                                } else {
                                    MessageLogger.log(StringDecoder.decode(""))
                                }
                                Toast.makeText(
                                    activity,
                                    StringDecoder.decode(if (success) "" else ""),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()

                                // On success the bound flag and avatar are saved, so a later check
                                // sees the account as bound, and then the reward is shown and
                                // reported.
                                if (success) {
                                    FeatureConfig.setWechatBound( true)
                                    FeatureConfig.setAvatarUrl( socialInfo.iconurl)
                                    showRewardView()
                                    uploadWechatState()
                                } else {
                                    // Any failure reopens the bind dialog, so the user can retry
                                    // or cancel.
                                    showWechatBindDialog()
                                }
                            }
                        }
                    )
                }

            }
        )
    }


    /**
     * Listeners are removed before cancel because ValueAnimator.cancel also fires onAnimationEnd,
     * which would otherwise start the WeChat flow on a closed dialog.
     */
    override fun dismiss() {
        mLoadingAnim?.removeAllUpdateListeners()
        mLoadingAnim?.removeAllListeners()
        mLoadingAnim?.cancel()
        mJob?.cancel()
        super.dismiss()
    }
}
