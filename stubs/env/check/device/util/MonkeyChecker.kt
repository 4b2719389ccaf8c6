// Stands in for the device-check library's monkey check (env.check.device): asks the system.
package env.check.device.util

import android.app.ActivityManager
import android.content.Context

object MonkeyChecker {
    val instance get() = this

    fun isMonkey(context: Context?): Boolean = ActivityManager.isUserAMonkey()
}
