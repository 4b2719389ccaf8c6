/*
 * Holds one process-wide debug flag that starts enabled; isDebug, isDebugBuild and isDebugEnabled
 * all return that same flag.
 */
package unnamed

/**
 * 调试设置
 */
object DebugConfig {

    private var debugEnabled = true

    fun setDebugEnabled(isDebug: Boolean) {
        debugEnabled = isDebug
    }


    fun isDebug(): Boolean {
        return isDebugEnabled()
    }

    fun isDebugBuild(): Boolean {
        return isDebugEnabled()
    }

    fun isDebugEnabled(): Boolean {
        return debugEnabled
    }
}
