/*
 * Does the checks and arithmetic behind RangeFunctions: building ranges and progressions, picking
 * the smaller or larger value, clamping, and random picks.
 */
package unnamed

import kotlin.random.Random

/** The work behind the top-level range functions of this package. */
object RangeFunctionsBase {
    /**
     * Each Int is reinterpreted as a UInt, so a negative value becomes a large one: -1 turns into
     * 4294967295.
     */
    fun rangeTo(start: Int, endInclusive: Int): UIntRange = UIntRange(start.toUInt(), endInclusive.toUInt())

    fun downTo(from: Int, to: Int): IntProgression = IntProgression.fromClosedRange(from, to, -1)

    fun step(progression: IntProgression, step: Int): IntProgression {
        // Throws IllegalArgumentException for a step of 0 or below; the direction comes from the
        // progression, not from this argument.
        require(step > 0) { "Step must be positive, was: $step." }
        // fromClosedRange realigns last to the new step, so 1..10 with step 4 ends at 9.
        return IntProgression.fromClosedRange(progression.first, progression.last,
            if (progression.step > 0) step else -step)
    }

    fun minOf(a: Int, b: Int): Int = if (a <= b) a else b

    fun minOf(a: Long, b: Long): Long = if (a <= b) a else b

    fun maxOf(a: Int, b: Int): Int = if (a >= b) a else b

    fun maxOf(a: Long, b: Long): Long = if (a >= b) a else b

    fun random(range: UIntRange, random: Random): Int {
        if (range.isEmpty()) throw NoSuchElementException("Cannot get random in empty range: $range")
        // Long arithmetic lets last + 1 go past UInt.MAX_VALUE without wrapping, and nextLong
        // excludes its upper bound, so last can be picked. Values above Int.MAX_VALUE come back
        // negative after toInt.
        return random.nextLong(range.first.toLong(), range.last.toLong() + 1).toInt()
    }

    fun coerceIn(value: Int, minimumValue: Int, maximumValue: Int): Int {
        // The message names both bounds: coerceIn(5, 10, 1) fails because the maximum 1 is less
        // than the minimum 10.
        require(minimumValue <= maximumValue) { "Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue." }
        return if (value < minimumValue) minimumValue else if (value > maximumValue) maximumValue else value
    }

    fun coerceIn(value: Long, minimumValue: Long, maximumValue: Long): Long {
        require(minimumValue <= maximumValue) { "Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue." }
        return if (value < minimumValue) minimumValue else if (value > maximumValue) maximumValue else value
    }

    fun coerceIn(value: Long, range: ClosedRange<Long>): Long {
        // A ClosedRange is empty when start is above endInclusive, and that is checked before the
        // bounds are used.
        require(!range.isEmpty()) { "Cannot coerce value to an empty range: $range." }
        return coerceIn(value, range.start, range.endInclusive)
    }
}
