/*
 * Checks MapValuesCollection as a live view of a map's values. Reads follow the map's order and
 * keep duplicates, removing a value deletes its whole entry, adds are refused, and over a
 * read-only backing map every removal is refused.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class MapValuesCollectionTest {

    @Test
    fun valuesViewChangesItsMap() {
        // "b" and "c" share the value 2, so single and bulk removal can be told apart.
        val backing = MutableBackingMap(linkedMapOf("a" to 1, "b" to 2, "c" to 2, "d" to 4))
        val values = MapValuesCollection(backing)
        assertEquals(4, values.size); assertEquals(listOf(1, 2, 2, 4), values.toList())
        assertTrue(2 in values); assertFalse(5 in values)
        // remove(2) deletes only the first entry holding 2, which is "b", and keeps "c".
        assertTrue(values.remove(2)); assertFalse(values.remove(9))
        assertEquals(mapOf("a" to 1, "c" to 2, "d" to 4), backing.toMap())
        // removeAll then drops every remaining 2, and retainAll(4) leaves only "d".
        assertTrue(values.removeAll(listOf(2))); assertTrue(values.retainAll(listOf(4)))
        assertEquals(mapOf("d" to 4), backing.toMap())
        assertThrows(UnsupportedOperationException::class.java) { values.add(5) }
        assertThrows(UnsupportedOperationException::class.java) { values.addAll(listOf(5)) }
        values.clear()
        assertTrue(values.isEmpty() && backing.isEmpty())
        val readOnly = MapValuesCollection(MutableBackingMap(mutableMapOf("a" to 1), readOnly = true))
        assertThrows(UnsupportedOperationException::class.java) { readOnly.remove(1) }
        assertThrows(UnsupportedOperationException::class.java) { readOnly.removeAll(listOf(1)) }
        assertThrows(UnsupportedOperationException::class.java) { readOnly.retainAll(listOf<Int>()) }
        assertThrows(UnsupportedOperationException::class.java) { readOnly.clear() }
        assertEquals(listOf(1), readOnly.toList())
    }
}
