/*
 * Collects device checks used to flag suspicious environments: accessibility services, an Xposed
 * framework, root, SIM state, charging, ADB debugging and VPN networks. Each method is
 * independent, takes at most a Context and returns a Boolean, so callers can run any subset in any
 * order. Root and SIM checks delegate to helper libraries; the rest query Android system services,
 * settings or reflection directly.
 */
package com.xm.ark.ext

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.provider.Settings
import android.text.TextUtils
import android.view.accessibility.AccessibilityManager

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PhoneUtils
import com.xm.ark.base.utils.log.LogUtils

import env.check.device.util.MonkeyChecker
import env.check.device.util.RootChecker

import java.lang.reflect.Field

/**
 * 作弊相关的工具列表
 */
object WCUtils {

    /**
     * 是否开启无障碍服务
     * true: 开启，false: 未开启
     */
    fun isAccessibilityEnabled(context: Context): Boolean {
        var isEnabled =
            (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isEnabled
        val isMonkey = MonkeyChecker.instance.isMonkey(context)
        // The first result holds only when the manager reports accessibility on and MonkeyChecker
        // also reports true; otherwise the enabled service list decides.
        isEnabled = isEnabled && isMonkey

        if (!isEnabled) {
            val enabledServices =
                (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).getEnabledAccessibilityServiceList(
                    AccessibilityServiceInfo.FEEDBACK_GENERIC
                )
            // Any enabled service whose id has a package before the slash that AppUtils does not
            // count as a system app sets the result to true and stops the loop; system apps are
            // skipped. For example an id pkg/.Svc yields package pkg.
            if (enabledServices.size > 0) {
                try {
                    for (accessibility in enabledServices) {
                        val serviceId: String = accessibility.id
                        if (!TextUtils.isEmpty(serviceId)) {
                            if (serviceId.contains("/")) {
                                val index = serviceId.indexOf("/", 0)
                                if (index > 0 && index < serviceId.length) {
                                    // 得到开启无障碍的应用包名
                                    val packageName = serviceId.substring(0, index)
                                    LogUtils.logi("SceneAdExt", "手机有应用开启无障碍，包名：$packageName")
                                    if (!AppUtils.isAppSystem(packageName)) {
                                        LogUtils.logi("SceneAdExt", "以上应用并非系统应用，有问题")
                                        isEnabled = true // 有应用开启了无障碍，且不是系统应用
                                        break
                                    } else {
                                        LogUtils.logi("SceneAdExt", "以上应用是系统应用，跳过")
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
        return isEnabled
    }

    /**
     * 是否有Xposed框架
     */
    fun isXposedExist(): Boolean {
        // Succeeds only if XposedBridge loads through the system class loader and its static
        // disableHooks field can be set to true, so the check itself sets that field. Any
        // exception, such as the class being absent, returns false.
        try {
            val classLoader =
                ClassLoader.getSystemClassLoader();
            val xposedBridgeClass: Class<*> = classLoader
                .loadClass("de.robv.android.xposed.XposedBridge");
            val disableHooksField: Field = xposedBridgeClass.getDeclaredField("disableHooks")
            disableHooksField.setAccessible(true)
            disableHooksField.set(null, true)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    /**
     * 是否是Root
     */
    fun isRoot(): Boolean {
        return RootChecker.instance.checker.isRooted()
    }

    /**
     * SIM卡是否就绪
     */
    fun isSimCardReady(): Boolean {
        return PhoneUtils.isSimCardReady()
    }


    /**
     * USB是否充电
     */
    fun isUSBCharged(context: Context): Boolean {
        val batteryIntent =
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // A missing sticky battery intent or a missing extra both fall back to -1, which matches
        // neither plug constant and so yields false.
        val plugType: Int = batteryIntent?.getIntExtra(
            BatteryManager.EXTRA_PLUGGED,
            -1
        ) ?: -1 /* default to -1 */

        // Returns true for AC or USB power; wireless or unplugged gives false.
        return (BatteryManager.BATTERY_PLUGGED_AC == plugType
                || BatteryManager.BATTERY_PLUGGED_USB == plugType)
    }

    /**
     * USB是否在调试
     */
    fun isUSBDebugSetting(context: Context): Boolean {
        // Any nonzero ADB setting counts as enabled; a missing setting defaults to 0, giving
        // false.
        return Settings.Secure.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) != 0
    }

    /**
     * 是否打开VPN
     */
    fun isVpnConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Returns on the first network that has VPN transport and lacks the NOT_VPN capability;
        // networks with null capabilities are skipped.
        connectivityManager.allNetworks.forEach {
            connectivityManager.getNetworkCapabilities(it)?.let { capabilities ->
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                ) {
                    return true;
                }
            }
        }

        return false
    }
}
