/*
 * Pins isCompatibleVersion to major 1 with minor 4 or above, so 1.4 and 1.9 pass while 1.3, 2.4
 * and 0.4 fail.
 */
package unnamed

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionCheckTest {

    @Test
    fun majorOneFromMinorFour() {
        assertTrue(isCompatibleVersion(Version(1, 4)) && isCompatibleVersion(Version(1, 9)))
        assertFalse(isCompatibleVersion(Version(1, 3)) || isCompatibleVersion(Version(2, 4)) || isCompatibleVersion(Version(0, 4)))
    }
}
