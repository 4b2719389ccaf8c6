/*
 * Checks that ChannelInfo reports the channel name of whichever HostBridge listener is installed,
 * and "0" when none is installed.
 */
package unnamed

import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class HostBridgeTest {

    @Test
    fun channelComesFromTheHostOrIsZero() {
        assertEquals("0", ChannelInfo.getChannel())
        val host = object : HostBridge.HostListener {
            override fun getVersionName() = "1.0"
            override fun getChannelName() = "123"
            override fun isDebug() = false
            override fun isLogin() = false
            override fun showLogin() {}
            override fun resumeVideo() {}
            override fun pauseVideo() {}
            override fun logout() {}
            override fun refreshUser() {}
            override fun openWebFragment(url: String, delayLoad: Boolean): Fragment = throw UnsupportedOperationException()
        }
        // The listener is static state, so it is kept only inside the try block.
        HostBridge.setListener(host)
        try {
            assertSame(host, HostBridge.getListener())
            assertEquals("123", ChannelInfo.getChannel())
        } finally {
            // Clearing it in finally keeps the host from leaking into other tests, and the channel
            // falls back to "0".
            HostBridge.setListener(null)
        }
        assertEquals("0", ChannelInfo.getChannel())
    }
}
