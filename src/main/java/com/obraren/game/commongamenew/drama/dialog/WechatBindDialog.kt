/*
 * Shows a dialog that binds the user's WeChat account, with an optional withdraw item and a source
 * tag passed to tracking. Tapping login either starts binding at once or, when the channel parsed
 * as an integer is below 100, first shows WechatLoginDialog, whose positive listener calls
 * bindWechat. Binding checks that WeChat is installed, authorizes through AccountManager, then
 * sends the social profile with RequestNetData.bindWechat. The JSON callback counts as success
 * only an HTTP status in 200..299 with a body whose code field is 0. On success the dialog closes,
 * FeatureConfig stores the bound flag and avatar, and the positive listener runs.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.relax.game.business.util.AccountManager
import com.relax.game.data.bean.SocialInfo
import com.relax.game.data.net.RequestNetData
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import org.json.JSONObject
import unnamed.ChannelInfo
import unnamed.DramaTracker
import unnamed.FeatureConfig
import unnamed.JsonCallback
import unnamed.MessageLogger

/**
 * 短剧微信绑定对话框
 */
class WechatBindDialog(
    val activity: Activity,
    val withdrawItem: WithdrawItem? = null,
    val source: String? = null
) : BaseDialog(activity, R.layout.dialog_wechat_bind, false) {

    override fun initView() {
        val btnCancel = findViewById<View?>(R.id.btn_cancel)
        val btnLogin = findViewById<View?>(R.id.btn_login)
        // The dialog is dismissed before the negative listener runs, so the listener sees it
        // already closed.
        btnCancel?.setOnClickListener {
            dismiss()
            mNegativeListener?.run()
        }
        btnLogin?.setOnClickListener {
            // 数值小于100时，先显示登录对话框
            if (ChannelInfo.getChannel().toInt() < 100) {
                WechatLoginDialog(activity).apply {
                    // Binding starts only when the login dialog's positive listener fires, which
                    // WechatLoginDialog does only after its checkbox is ticked.
                    setDialogListener(Runnable { bindWechat() })
                }.show()
            } else {
                bindWechat()
            }
        }
    }

    /**
     * 绑定微信
     */
    fun bindWechat() {
        // The attempt is tracked before the install check, so it is recorded even when WeChat is
        // missing.
        DramaTracker.trackStatusDetails(StringDecoder.decode(""), source)
        MessageLogger.log(StringDecoder.decode(""))
        withdrawItem?.let {
            DramaTracker.trackStatusMoney(StringDecoder.decode(""), it.amount)
        }

        // Without WeChat the method stops after a toast and a log entry, and no authorization
        // starts.
        if (!isWechatInstall()) {
            Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
            MessageLogger.log(StringDecoder.decode(""))
            return
        }

        // Results arrive later through the listener; the dialog is dismissed only in the network
        // callback's success branch, so it stays open after any failure.
        AccountManager.authorize(activity, SHARE_MEDIA.WEIXIN, object : AccountManager.AuthListener {
            override fun onSuccess(socialInfo: SocialInfo) {
                RequestNetData.bindWechat(
                    socialInfo.unionid,
                    socialInfo.name,
                    socialInfo.openid,
                    socialInfo.gender,
                    socialInfo.iconurl,
                    JsonCallback { responseJson ->
                        val httpCode = responseJson.optInt(StringDecoder.decode(""))
                        // optInt returns 0 when the status field is absent, which is outside
                        // 200..299 and so counts as failure.
                        val body = responseJson.optString(StringDecoder.decode(""))
                        var isSuccess = false
                        // Both a 2xx status and a non-blank body are required; JSONObject(body)
                        // throws JSONException if the body is not a JSON object.
                        if (httpCode in 200..299 && !body.isNullOrBlank()) {
                            val responseBean = JSONObject(body)
                            // With the default of -1, a missing code field counts as failure; only
                            // exactly 0 is success.
                            val code = responseBean.optInt(StringDecoder.decode(""), -1)
                            val message = responseBean.optString(StringDecoder.decode(""), "")
                            isSuccess = code == 0
                            MessageLogger.log(if (isSuccess) StringDecoder.decode("") else StringDecoder.decode("") + message + "")
                        } else {
                            MessageLogger.log(StringDecoder.decode(""))
                        }
                        Toast.makeText(activity, if (isSuccess) StringDecoder.decode("") else StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
                        // Order matters: dismiss, then store the bound flag and avatar, then run
                        // the positive listener, so the listener can read the updated
                        // FeatureConfig.
                        if (isSuccess) {
                            dismiss()
                            FeatureConfig.setBound(true)
                            FeatureConfig.saveAvatarUrl(socialInfo.iconurl)
                            mPositiveListener?.run()
                            DramaTracker.trackStatusDetails(StringDecoder.decode(""), source)
                            withdrawItem?.let {
                                DramaTracker.trackStatusMoney(StringDecoder.decode(""), it.amount)
                            }
                        }
                    }
                )
            }

            // A failed authorization only shows a toast and logs msg, and the dialog stays open
            // for another try.
            override fun onFail(msg: String) {
                Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
                MessageLogger.log(StringDecoder.decode("") + msg + "")
            }
        })
    }

    /**
     * 检查微信是否安装
     */
    fun isWechatInstall(): Boolean {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)
    }
}
