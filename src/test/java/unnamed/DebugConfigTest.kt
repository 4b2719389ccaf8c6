/*
 * isDebug, isDebugBuild and isDebugEnabled all follow the one flag set by setDebugEnabled; it
 * starts true, and finally restores true because the flag is shared across tests.
 */
package unnamed

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DebugConfigTest {

    @Test
    fun oneSwitchBehindAllThreeQuestions() {
        assertTrue(DebugConfig.isDebug() && DebugConfig.isDebugBuild() && DebugConfig.isDebugEnabled())
        DebugConfig.setDebugEnabled(false)
        try {
            assertFalse(DebugConfig.isDebug() || DebugConfig.isDebugBuild() || DebugConfig.isDebugEnabled())
        } finally {
            DebugConfig.setDebugEnabled(true)
        }
    }
}
