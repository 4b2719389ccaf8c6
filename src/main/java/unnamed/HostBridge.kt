/*
 * Holds one process-wide HostListener through which other code reaches host features such as
 * login, video playback, version and channel info, cache clearing and web fragments. getListener
 * returns null until setListener has been called with a listener, and setListener(null) clears it
 * again.
 */
package unnamed

import androidx.fragment.app.Fragment

object HostBridge {
    private var listener: HostListener? = null

    fun setListener(listener: HostListener?) {
        this.listener = listener
    }

    fun getListener(): HostListener? = listener

    interface HostListener {
        fun getVersionName(): String
        fun getChannelName(): String
        fun isDebug(): Boolean
        fun isLogin(): Boolean
        fun getCurrentFragment(): Fragment? = null
        fun showLogin()
        fun resumeVideo()
        fun pauseVideo()
        fun logout()
        fun refreshUser()
        fun refresh() {
        }
        fun release() {
        }
        fun openWebFragment(url: String, delayLoad: Boolean): Fragment
        fun clearCache() {

        }
    }
}
