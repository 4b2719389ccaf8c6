/*
 * Checks the package's own naturalOrder, reverseOrder, compareValues and maxOf; the explicit
 * imports take priority over Kotlin's default imports of the same names. compareValues orders null
 * before any value and treats two nulls as equal. maxOf returns the larger argument whichever
 * order they come in.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.compareValues
import unnamed.maxOf
import unnamed.naturalOrder
import unnamed.reverseOrder

class ComparisonsTest {

    @Test
    fun ordersAndComparesNullsFirst() {
        val words = listOf("pear", "apple", "fig")
        assertEquals(listOf("apple", "fig", "pear"), words.sortedWith(naturalOrder()))
        assertEquals(listOf("pear", "fig", "apple"), words.sortedWith(reverseOrder()))
        // The type argument is needed because two nulls leave nothing to infer it from.
        assertEquals(0, compareValues<String>(null, null))
        assertTrue(compareValues(null, "a") < 0); assertTrue(compareValues("a", null) > 0)
        assertTrue(compareValues("a", "b") < 0); assertEquals(0, compareValues(3, 3))
        assertEquals("pear", maxOf("fig", "pear")); assertEquals("pear", maxOf("pear", "fig"))
    }
}
