// Stands in for the sign-in service (com.umeng.socialize), which no registry serves. WeChat sign-in needs the
// WeChat app and the service's SDK; neither is here, so isInstall looks for the app and a sign-in reports an error.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import com.umeng.socialize.bean.SHARE_MEDIA

class UMShareAPI private constructor() {
    fun isInstall(activity: Activity?, media: SHARE_MEDIA): Boolean =
        activity?.packageManager?.getLaunchIntentForPackage(media.packageName) != null

    fun getPlatformInfo(activity: Activity, media: SHARE_MEDIA, listener: UMAuthListener?) {
        listener?.onStart(media)
        val why = if (isInstall(activity, media)) "no sign-in service here" else "$media is not installed"
        listener?.onError(media, 0, IllegalStateException(why))
    }

    companion object {
        private val api = UMShareAPI()

        @JvmStatic
        fun get(context: Context?): UMShareAPI = api
    }
}

interface UMAuthListener {
    fun onStart(media: SHARE_MEDIA?)
    fun onComplete(media: SHARE_MEDIA?, action: Int, data: Map<String, String>?)
    fun onError(media: SHARE_MEDIA?, action: Int, t: Throwable?)
    fun onCancel(media: SHARE_MEDIA?, action: Int)
}
