/*
 * Checks that FlagHolder's static flag starts false and then reports whatever setFlag last stored.
 */
package unnamed

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FlagHolderTest {

    @Test
    fun offUntilSet() {
        assertFalse(FlagHolder.isFlag())
        FlagHolder.setFlag(true)
        assertTrue(FlagHolder.isFlag())
        FlagHolder.setFlag(false)
        assertFalse(FlagHolder.isFlag())
    }
}
