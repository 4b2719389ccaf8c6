// Stands in for the ad service's logger (com.xm.ark): writes to the Android log.
package com.xm.ark.base.utils.log

import android.util.Log

object LogUtils {
    @JvmStatic
    fun logi(tag: String?, msg: String?) {
        Log.i(tag, msg ?: "")
    }
}
