// Stands in for the maker's account helper (com.relax.game.business.util), not served by any registry.
package com.relax.game.business.util

import android.app.Activity
import com.relax.game.data.bean.SocialInfo
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/** Signs in through the share SDK and hands the user's profile to the listener. */
object AccountManager {
    val instance: AccountManager get() = this

    interface LoginListener {
        fun onFail(msg: String)
        fun onSuccess(socialInfo: SocialInfo)
    }

    interface LoginCallback : LoginListener

    interface AuthListener : LoginListener

    fun authorize(activity: Activity, media: SHARE_MEDIA, listener: LoginListener) = login(activity, media, listener)

    fun login(activity: Activity, media: SHARE_MEDIA, listener: LoginListener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, media, object : UMAuthListener {
            override fun onStart(media: SHARE_MEDIA?) {}

            override fun onComplete(media: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
                val info = data.orEmpty()
                listener.onSuccess(
                    SocialInfo(info["unionid"] ?: "", info["name"] ?: "", info["openid"] ?: "",
                        info["gender"] ?: "", info["iconurl"] ?: "")
                )
            }

            override fun onError(media: SHARE_MEDIA?, action: Int, t: Throwable?) {
                listener.onFail(t?.message ?: "")
            }

            override fun onCancel(media: SHARE_MEDIA?, action: Int) {
                listener.onFail("cancel")
            }
        })
    }
}
