// Stands in for the ad service's pages (com.xm.ark): agreement, policy, feedback and settings. Those pages
// live in the service, which is not here, so each request is written to the log.
package com.xm.ark.support.functions

import android.content.Context
import com.xm.ark.base.utils.log.LogUtils
import com.xm.ark.support.functions.setting.SettingBean

object FunctionEntrance {
    @JvmStatic
    fun launchAgreementPage(context: Context?) = LogUtils.logi("FunctionEntrance", "agreement page")

    @JvmStatic
    fun launchPolicyPage(context: Context?) = LogUtils.logi("FunctionEntrance", "policy page")

    @JvmStatic
    fun launchUserFeedBackActivity(context: Context?) = LogUtils.logi("FunctionEntrance", "feedback page")

    @JvmStatic
    fun launchSettingActivity(context: Context?, bean: SettingBean?) = LogUtils.logi("FunctionEntrance", "setting page")
}
