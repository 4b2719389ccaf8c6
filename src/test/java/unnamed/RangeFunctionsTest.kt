/*
 * Tests range helpers from this package that are imported in place of the standard ones. rangeTo,
 * imported as upTo, builds a UIntRange from two Ints, and the file also covers progressions, min,
 * max, coerceIn and random over ranges. Checks cover equality, hash codes and string forms, empty
 * ranges, and the exceptions for a zero step, an inverted bound or an empty range.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.coerceIn
import unnamed.downTo
import unnamed.maxOf
import unnamed.minOf
import unnamed.random
import unnamed.step
import kotlin.random.Random
import unnamed.rangeTo as upTo

class RangeFunctionsTest {

    @Test
    fun rangesAndProgressions() {
        // The Int bounds 2 and 5 come back as UInt start and end.
        val r = 2.upTo(5)
        assertEquals("2..5", r.toString())
        assertEquals(2u, r.start); assertEquals(5u, r.endInclusive)
        assertTrue(2u in r && 5u in r); assertFalse(1u in r || 6u in r)
        assertEquals(2.upTo(5), r); assertEquals(2.upTo(5).hashCode(), r.hashCode())
        // Any range whose start is past its end is empty, equals UIntRange.EMPTY and hashes to -1.
        assertTrue(5.upTo(2).isEmpty()); assertEquals(UIntRange.EMPTY, 9.upTo(3)); assertEquals(-1, 5.upTo(2).hashCode())
        val l = LongRange(3, 7)
        assertEquals("3..7", l.toString()); assertTrue(7L in l); assertFalse(8L in l)
        assertEquals(LongRange(3, 7), l); assertEquals(LongRange.EMPTY, LongRange(5, 1)); assertTrue(LongRange.EMPTY.isEmpty())
        // From 10 down in steps of 3 gives 10, 7, 4, 1; the next value, -2, is past the end.
        assertEquals(listOf(10, 7, 4, 1), (10 downTo 1 step 3).toList())
        // 1..6 step 2 gives 1, 3, 5; the next value, 7, is past 6.
        assertEquals(listOf(1, 3, 5), (1..6 step 2).toList())
        assertThrows(IllegalArgumentException::class.java) { 3 downTo 1 step 0 }
    }

    @Test
    fun minMaxCoerceAndRandom() {
        assertEquals(2, minOf(2, 7)); assertEquals(-7L, minOf(2L, -7L))
        assertEquals(7, maxOf(2, 7)); assertEquals(2L, maxOf(2L, -7L))
        assertEquals(3, 9.coerceIn(1, 3)); assertEquals(1, (-4).coerceIn(1, 3)); assertEquals(2, 2.coerceIn(1, 3))
        assertEquals(1L, 0L.coerceIn(1L, 3L)); assertEquals(7L, 9L.coerceIn(LongRange(3, 7)))
        assertThrows(IllegalArgumentException::class.java) { 2.coerceIn(3, 1) }
        assertThrows(IllegalArgumentException::class.java) { 2L.coerceIn(3L, 1L) }
        val e = assertThrows(IllegalArgumentException::class.java) { 2L.coerceIn(LongRange.EMPTY) }
        // The empty LongRange prints as 1..0.
        assertEquals("Cannot coerce value to an empty range: 1..0.", e.message)
        val rnd = Random(7)
        // With seed 7, two hundred draws hit every value from 2 to 5 and nothing else.
        assertEquals(setOf(2, 3, 4, 5), (1..200).map { 2.upTo(5).random(rnd) }.toSet())
        assertEquals(4, 4.upTo(4).random(rnd))
        // An empty range has nothing to pick from, so random throws.
        assertThrows(NoSuchElementException::class.java) { 5.upTo(2).random(rnd) }
    }
}
