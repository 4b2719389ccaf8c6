/*
 * Checks that MoneyFormatter keeps exactly scale decimal places, cutting toward zero instead of
 * rounding (1.2399 gives 1.23, -1.239 gives -1.23), and never uses exponent notation.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class MoneyFormatterTest {

    @Test
    fun keepsScaleDigitsAndDropsTheRestWithoutRounding() {
        assertEquals("1.23", MoneyFormatter.format(12399 / 10000.0, 2))
        assertEquals("0.50", MoneyFormatter.format(0.5, 2))
        assertEquals("2", MoneyFormatter.format(2.99, 0))
        assertEquals("-1.23", MoneyFormatter.format(-1.239, 2))
        assertEquals("10000000.00", MoneyFormatter.format(1e7, 2))
    }
}
