package unnamed

import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AreaCodeCheckerTest {

    // Job 22: the default area 61 is outside every restricted range.
    @Test
    fun defaultAreaIsNotRestricted() {
        assertFalse(AreaCodeChecker.isRestricted(RuntimeEnvironment.getApplication()))
    }
}
