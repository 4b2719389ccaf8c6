/*
 * Writes debug lines to Logcat under the caller's tag; logMessage makes the same call under
 * another name.
 */
package unnamed

import android.util.Log

object EventLogger {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun logMessage(tag: String, msg: String) = log(tag, msg)
}
