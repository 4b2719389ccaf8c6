/*
 * Drives WeChat binding. login either shows a confirmation dialog or goes straight to bindWechat,
 * depending on the numeric channel. bindWechat shows a toast and stops when WeChat is not
 * installed; otherwise it starts a WeChat login through AccountManager, whose AccountLoginListener
 * carries the caller's LoginCallback. The callback hears the outcome from the dialog's cancel
 * button or from that listener.
 */
package unnamed

import android.app.Activity
import android.widget.Toast

import com.relax.game.business.util.AccountManager
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.dialog.WechatLoginDialog

/**
 * @description 微信绑定处理
 */
object WechatBinder {

    interface LoginCallback {
        /**
         * 绑定微信失败
         */
        fun onFail()

        /**
         * 绑定成功
         */
        fun onSuccess()
    }

    /**
     * 点击取消绑定微信
     */
    private fun onDialogCancel(callback: LoginCallback) {
        callback.onFail()

    }

    /**
     * 点击 -> 立即绑定微信
     */
    private fun onDialogConfirm(activity: Activity, callback: LoginCallback) {
        bindWechat(activity, callback)
    }


    /**
     * 登录微信
     */
    fun login(activity: Activity, wechatBindCallback: LoginCallback) {
        // Channels below 100 get the dialog first; for example, channel 5 shows it, while channel
        // 100 or above binds directly.
        val channel = ChannelInfo.getChannel().toInt()
        if (channel < 100) {
            val dialog = WechatLoginDialog(activity)
            dialog.setDialogListener({
                onDialogConfirm(activity, wechatBindCallback)
            }) {
                onDialogCancel(wechatBindCallback)
            }
            dialog.show()
        } else {
            bindWechat(activity, wechatBindCallback)
        }
    }

    /**
     * 绑定微信
     */
    fun bindWechat(activity: Activity, wechatBindCallback: LoginCallback) {
        MessageLogger.log(
            StringDecoder.decode("")
        )

        if (!isWechatInstalled(activity)) {
            Toast.makeText(
                activity,
                StringDecoder.decode(""),
                Toast.LENGTH_SHORT
            )
                .show()
            MessageLogger.log(
                StringDecoder.decode("")
            )
            // Returns without calling onFail or onSuccess, so the callback hears nothing on this
            // path.
            return
        }
        AccountManager.instance.login(
            activity,
            SHARE_MEDIA.WEIXIN,
            AccountLoginListener(activity, wechatBindCallback)
        )
    }

    /**
     * 判断是否安装微信
     */
    fun isWechatInstalled(activity: Activity): Boolean {
        return UMShareAPI.get(activity).isInstall(
            activity,
            SHARE_MEDIA.WEIXIN
        );
    }

}
