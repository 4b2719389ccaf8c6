package unnamed

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NetLoggerTest {

    // Job 24: logs under netModule_<tag> only when enabled.
    @Test
    fun logsOnlyWhenEnabled() {
        NetLogger.log("off", "req")
        assertTrue(ShadowLog.getLogsForTag("netModule_req").isEmpty())
        System.setProperty("relax.net.log", "true")
        try {
            NetLogger.log("on", "req")
        } finally {
            System.clearProperty("relax.net.log")
        }
        assertEquals(listOf("on"), ShadowLog.getLogsForTag("netModule_req").map { it.msg })
    }
}
