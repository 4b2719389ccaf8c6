/*
 * AreaCodeChecker.isRestricted takes its area from the relax.area.code system property: 20 is
 * restricted and 25 is not.
 */
package unnamed

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AreaCodeCheckerTest {
    private val context = RuntimeEnvironment.getApplication()

    // the default area 61 is outside every restricted range; the area set as relax.area.code decides.
    @Test
    fun restrictedAreasComeFromTheAreaSetting() {
        assertFalse(AreaCodeChecker.isRestricted(context))
        try {
            // Each value replaces the last; finally clears the property so later tests fall back
            // to the default area.
            System.setProperty("relax.area.code", "20")
            assertTrue(AreaCodeChecker.isRestricted(context))
            System.setProperty("relax.area.code", "25")
            assertFalse(AreaCodeChecker.isRestricted(context))
        } finally {
            System.clearProperty("relax.area.code")
        }
    }
}
