/*
 * Checks NetLogger and the request client's logging, both switched on by the relax.net.log system
 * property. With logging on, NetLogger writes under netModule_ plus its tag, and RequestNetData
 * logs the request body and the answer under their own tags, one entry each per call.
 */
package unnamed

import android.os.Looper
import com.relax.game.data.net.RequestNetData
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NetLoggerTest {

    // logs under netModule_<tag> only when enabled; the request client logs each request and answer.
    @Test
    fun logsOnlyWhenEnabled() {
        // Logging is off until the property is set, so this entry must not appear.
        NetLogger.log("off", "req")
        assertTrue(ShadowLog.getLogsForTag("netModule_req").isEmpty())
        System.setProperty("relax.net.log", "true")
        System.setProperty("relax.net.baseUrl", "http://127.0.0.1:1")
        var answer: JSONObject? = null
        try {
            NetLogger.log("on", "req")
            RequestNetData.request(JSONObject().put("k", 1)) { answer = it }
            // Idles and sleeps until the callback delivers an answer, for at most a hundred
            // rounds.
            repeat(100) { if (answer == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        } finally {
            System.clearProperty("relax.net.log")
            // Both properties are cleared before the assertions run, so a failed assertion cannot
            // leave them set.
            System.clearProperty("relax.net.baseUrl")
        }
        assertEquals(listOf("on"), ShadowLog.getLogsForTag("netModule_req").map { it.msg })
        assertEquals(listOf("{\"k\":1}"), ShadowLog.getLogsForTag("netModule_request").map { it.msg })
        assertEquals(listOf("{}"), ShadowLog.getLogsForTag("netModule_response").map { it.msg })
    }
}
