/*
 * One timestamp, shared by every caller in the process including ClickThrottle, lets through at
 * most one click per second.
 */
package unnamed

import android.os.SystemClock

/**
 * 防连点: 每个间隔只放过一次点击, 之后的返回 true (应忽略)
 */
object ClickGuard {
    private const val INTERVAL = 1000L
    /**
     * Starting at -INTERVAL lets the first click pass even at uptime 0: 0 - (-1000) = 1000, which
     * is not below 1000.
     */
    private var lastClickTime = -INTERVAL

    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A call that passes records its time, so calling this only to check also uses up the
        // slot.
        if (now - lastClickTime < INTERVAL) return true
        lastClickTime = now
        return false
    }

    fun isBlocked() = isFastClick()
}
