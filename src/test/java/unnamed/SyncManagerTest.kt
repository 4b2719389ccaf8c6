/*
 * Robolectric runs the app's start-up before the test, and the test checks what that start-up left
 * behind: the key stored in FixUtils, SyncClient marked as set up, and one time line logged under
 * the EventTracker tag.
 */
package unnamed

import com.application.functions.sync.SyncClient
import com.application.functions.utils.FixUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {

    // the app's start sets sync up with the (hidden) product key and reports its time.
    @Test
    fun initSync() {
        assertEquals("", FixUtils.key)
        assertTrue(SyncClient.isInitialized())
        // single() throws unless exactly one message carries this tag. That message must be a
        // space followed by two digits each for hours, minutes and seconds, as in " 09:05:41".
        assertTrue(ShadowLog.getLogsForTag("EventTracker").single().msg.matches(Regex(" \\d\\d:\\d\\d:\\d\\d")))
    }
}
