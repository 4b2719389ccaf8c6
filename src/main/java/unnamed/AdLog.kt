/*
 * Sends each message to Logcat at debug level under the fixed tag AdLog.
 */
package unnamed

import android.util.Log

object AdLog {
    fun log(msg: String) {
        Log.d("AdLog", msg)
    }
}
