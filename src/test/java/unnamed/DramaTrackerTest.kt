/*
 * Sends four events through DramaTracker and reads what was logged under the EventTracker tag;
 * each message is a space followed by a JSON object with one property. The property holds the
 * count, the time text, the page name, or the source when no count is given.
 */
package unnamed

import com.obraren.game.commongamenew.drama.data.DramaBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DramaTrackerTest {

    // events reach the tracker; hidden keys are "", so the last property stays.
    @Test
    fun eventsReachTracker() {
        // Clears earlier logs so only these four calls are compared.
        ShadowLog.clear()
        DramaTracker.trackStatusDetails("status", "src", 3)
        DramaTracker.trackStatusContent("status", "content", "12:00:00")
        DramaTracker.trackDramaView("src", "home", DramaBean().apply { title = "T" })
        DramaTracker.trackStatusDetails("status", "src")
        val logs = ShadowLog.getLogsForTag("EventTracker").map { it.msg }
        // Log order follows call order.
        assertEquals(listOf(" {\"\":3}", " {\"\":\"12:00:00\"}", " {\"\":\"home\"}", " {\"\":\"src\"}"), logs)
    }
}
