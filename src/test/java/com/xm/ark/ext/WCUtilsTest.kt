/*
 * Checks WCUtils' device probes against shadowed system services: enabled accessibility services,
 * USB charging from the sticky battery broadcast, the ADB setting, SIM state and a VPN network.
 * Each probe reads false on a fresh Robolectric device, and the test then changes that state to
 * make it read true. The root and hook probes have nothing to find here.
 */
package com.xm.ark.ext

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.accessibility.AccessibilityManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WCUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * AccessibilityServiceInfo has no public setter for its component, so the component parsed
     * from "package/class" is set by reflection.
     */
    private fun service(id: String) = AccessibilityServiceInfo().also { ReflectionHelpers.setField(it, "mComponentName", ComponentName.unflattenFromString(id)) }

    // accessibility: a non-system app's service counts; the system flag alone does not.
    @Test
    fun accessibilityCheck() {
        val am = shadowOf(context.getSystemService(AccessibilityManager::class.java))
        // With no enabled services the check is false.
        assertFalse(WCUtils.isAccessibilityEnabled(context))
        // Installs sys.pkg with FLAG_SYSTEM so its service is seen as coming from a system app.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "sys.pkg"
            applicationInfo = ApplicationInfo().apply { packageName = "sys.pkg"; flags = ApplicationInfo.FLAG_SYSTEM }
        })
        // A system app's service plus one with no package still reads false.
        am.setEnabledAccessibilityServiceList(listOf(service("sys.pkg/.S"), service("/.NoPackage")))
        assertFalse(WCUtils.isAccessibilityEnabled(context))
        // A service from other.pkg, which is not installed as a system app, makes the check true.
        am.setEnabledAccessibilityServiceList(listOf(service("sys.pkg/.S"), service("other.pkg/.S")))
        assertTrue(WCUtils.isAccessibilityEnabled(context))
        am.setEnabledAccessibilityServiceList(emptyList())
        am.setEnabled(true)
        assertFalse(WCUtils.isAccessibilityEnabled(context))
    }

    // battery, adb, SIM and VPN checks; no Xposed or su here.
    @Test
    fun deviceChecks() {
        assertFalse(WCUtils.isXposedExist())
        assertFalse(WCUtils.isRoot())
        assertFalse(WCUtils.isUSBCharged(context))
        val battery = Intent(Intent.ACTION_BATTERY_CHANGED)
        // The same Intent is reused; putExtra replaces the plugged value, and the sticky broadcast
        // is what a null-receiver registration returns. A wireless plug reads false and a USB plug
        // reads true.
        context.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_WIRELESS))
        assertFalse(WCUtils.isUSBCharged(context))
        context.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))
        assertTrue(WCUtils.isUSBCharged(context))
        assertFalse(WCUtils.isUSBDebugSetting(context))
        // Writes 1 under the ADB_ENABLED name, after which isUSBDebugSetting reports true.
        Settings.Secure.putInt(context.contentResolver, Settings.Global.ADB_ENABLED, 1)
        assertTrue(WCUtils.isUSBDebugSetting(context))
        val tm = shadowOf(context.getSystemService(TelephonyManager::class.java))
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        // isSimCardReady takes no Context, yet it follows the shadowed TelephonyManager: absent
        // reads false and ready reads true.
        assertFalse(WCUtils.isSimCardReady())
        tm.setSimState(TelephonyManager.SIM_STATE_READY)
        assertTrue(WCUtils.isSimCardReady())
        val cm = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        assertFalse(WCUtils.isVpnConnected(context))
        // The network carries the VPN transport and lacks NOT_VPN, so it reads as a VPN either
        // way.
        val vpn = ShadowNetwork.newInstance(99)
        cm.addNetwork(vpn, null)
        cm.setNetworkCapabilities(vpn, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            shadowOf(it).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        })
        assertTrue(WCUtils.isVpnConnected(context))
    }
}
