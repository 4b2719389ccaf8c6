/*
 * Handles the result of a WeChat account login and turns it into a bind outcome for a
 * WechatBinder.LoginCallback. If login fails, it shows a toast, logs the message and calls onFail.
 * If login succeeds, it sends the social profile in a bind request. The binding counts as
 * successful only when the response code is 2xx, its data string is non-blank, and the bind code
 * inside that data is 0. On success, ConfigStore records the bound flag and avatar URL before
 * onSuccess is called.
 */
package unnamed

import android.app.Activity
import android.widget.Toast

import com.relax.game.business.util.AccountManager
import com.relax.game.data.bean.SocialInfo
import com.relax.game.data.net.RequestNetData
import com.obraren.game.commongamenew.StringDecoder

import org.json.JSONObject

/**
 * @param activity    context
 * @param callback    绑定后处理回调
 */
class AccountLoginListener(
    private val activity: Activity,
    private val callback: WechatBinder.LoginCallback
) : AccountManager.LoginListener {

    override fun onFail(msg: String) {
        Toast.makeText(
            activity,
            StringDecoder.decode(""),
            Toast.LENGTH_SHORT
        ).show()
        MessageLogger.log(
            StringDecoder.decode("") + msg + """"""
        )
        callback.onFail()
    }

    override fun onSuccess(socialInfo: SocialInfo) {
        // The response lambda receives the parsed reply, and all toasts, logging and callbacks for
        // this path happen inside it.
        RequestNetData.instance.requestWechatBind(
            socialInfo.unionid, socialInfo.name,
            socialInfo.openid, socialInfo.gender, socialInfo.iconurl
        ) { jsonObject ->
            val code =
                jsonObject.optInt(StringDecoder.decode(""))

            val dataStr =
                jsonObject.optString(StringDecoder.decode(""))
            var result = false
            // If either check fails, result stays false, which leads to the failure toast and
            // onFail below.
            if (code in 200..299
                && !dataStr.isNullOrBlank()
            ) {
                val data =
                    JSONObject(dataStr)

                // A missing bind code defaults to -1 and counts as failure. For example, code 200
                // with bind code 0 succeeds, while code 200 with bind code 3 fails.
                val bindCode = data.optInt(
                    StringDecoder.decode(""),
                    -1
                )

                val message = data.optString(StringDecoder.decode(""), "")
                result = bindCode == 0
                MessageLogger.log(
                    if (result) StringDecoder.decode("")
                    else StringDecoder.decode("") + message + """"""
                )
            } else {
                MessageLogger.log(StringDecoder.decode(""))
            }
            Toast.makeText(
                activity,
                StringDecoder.decode(if (result) "" else ""),
                Toast.LENGTH_SHORT
            ).show()
            if (result) {
                // Config is updated before onSuccess so that the callback already sees the bound
                // state and the new avatar.
                ConfigStore.setWechatBound(true)
                ConfigStore.setAvatarUrl(socialInfo.iconurl)
                callback.onSuccess()
            } else {
                callback.onFail()
            }
        }
    }
}
