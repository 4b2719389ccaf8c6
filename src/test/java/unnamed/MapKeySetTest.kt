/*
 * Checks that MapKeySet is a live view of a MutableBackingMap's keys. Reads follow the map's
 * insertion order, removals write through to the map, adds are refused, and over a read-only
 * backing map every removal is refused while reads still work.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class MapKeySetTest {

    @Test
    fun keysViewChangesItsMap() {
        val backing = MutableBackingMap(linkedMapOf("a" to 1, "b" to 2, "c" to 3, "d" to 4))
        val keys = MapKeySet(backing)
        assertEquals(4, keys.size); assertEquals(listOf("a", "b", "c", "d"), keys.toList())
        assertTrue("a" in keys); assertFalse("z" in keys)
        // remove reports true only when the key was present; removing "b" takes its value out of
        // the map as well.
        assertTrue(keys.remove("b")); assertFalse(keys.remove("z"))
        assertEquals(mapOf("a" to 1, "c" to 3, "d" to 4), backing.toMap())
        // Both bulk calls report a change: removeAll drops "a", and retainAll keeps only "c".
        assertTrue(keys.removeAll(listOf("a"))); assertTrue(keys.retainAll(listOf("c")))
        assertEquals(mapOf("c" to 3), backing.toMap())
        assertThrows(UnsupportedOperationException::class.java) { keys.add("e") }
        assertThrows(UnsupportedOperationException::class.java) { keys.addAll(listOf("e")) }
        keys.clear()
        assertTrue(keys.isEmpty() && backing.isEmpty())
        // A read-only backing map blocks every change made through the view, including retainAll,
        // which here would have removed everything.
        val readOnly = MapKeySet(MutableBackingMap(mutableMapOf("a" to 1), readOnly = true))
        assertThrows(UnsupportedOperationException::class.java) { readOnly.remove("a") }
        assertThrows(UnsupportedOperationException::class.java) { readOnly.removeAll(listOf("a")) }
        assertThrows(UnsupportedOperationException::class.java) { readOnly.retainAll(listOf<String>()) }
        assertThrows(UnsupportedOperationException::class.java) { readOnly.clear() }
        assertEquals(setOf("a"), readOnly.toSet())
    }
}
