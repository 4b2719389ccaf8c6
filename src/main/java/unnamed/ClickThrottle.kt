/*
 * Forwards to ClickGuard, so it shares one one-second window with every other caller.
 */
package unnamed

object ClickThrottle {
    fun isThrottled() = ClickGuard.isFastClick()
}
