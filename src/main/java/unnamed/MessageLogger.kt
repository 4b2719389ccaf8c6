/*
 * Sends each message to Logcat at debug level under the fixed tag MessageLogger.
 */
package unnamed

import android.util.Log

object MessageLogger {
    fun log(msg: String) {
        Log.d("MessageLogger", msg)
    }
}
