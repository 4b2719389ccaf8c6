/*
 * Declares the package's top-level range, min, max, coerce, random and step functions; each passes
 * straight to RangeFunctionsBase, which holds the checks and the arithmetic.
 */
package unnamed

import kotlin.SinceKotlin
import kotlin.random.Random

/** Creates a range from this integer number to the specified [endInclusive] number. */
public operator fun Int.rangeTo(endInclusive: Int): UIntRange = RangeFunctionsBase.rangeTo(this, endInclusive)

/** Creates a progression from this integer number decreasing to the specified [endInclusive] number with the step -1. */
public infix fun Int.downTo(to: Int): IntProgression {
    // Counts down from this value to to with step -1: 5 downTo 2 gives 5, 4, 3, 2, and 2 downTo 5
    // is empty.
    return RangeFunctionsBase.downTo(this, to)
}


/** Returns the smaller of two values. */
public fun minOf(a: Int, b: Int): Int {
    // On a tie a is returned.
    return RangeFunctionsBase.minOf(a, b)
}

/** Returns the smaller of two values. */
public fun minOf(a: Long, b: Long): Long {
    return RangeFunctionsBase.minOf(a, b)
}

/** Returns a random element from this range using the specified source of randomness. */
@SinceKotlin("1.3")
public fun UIntRange.random(random: Random): Int {
    // Throws NoSuchElementException on an empty range; RangeFunctionsBase.random shows how the
    // UInt becomes an Int.
    return RangeFunctionsBase.random(this, random)
}

/**
 * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
 *
 * @return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
 */
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // For example, 15.coerceIn(0, 10) gives 10 and -3 gives 0; a minimum above the maximum throws
    // IllegalArgumentException.
    return RangeFunctionsBase.coerceIn(this, minimumValue, maximumValue)
}

/**
 * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
 *
 * @return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
 */
public fun Long.coerceIn(minimumValue: Long, maximumValue: Long): Long {
    // Works the same way as the Int form, for Long values.
    return RangeFunctionsBase.coerceIn(this, minimumValue, maximumValue)
}

/**
 * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
 *
 * @return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
 */
public fun Long.coerceIn(range: ClosedRange<Long>): Long {
    // The range's start and endInclusive are the bounds; an empty range throws
    // IllegalArgumentException.
    return RangeFunctionsBase.coerceIn(this, range)
}

/** Returns the greater of two values. */
public fun maxOf(a: Long, b: Long): Long {
    // On a tie a is returned.
    return RangeFunctionsBase.maxOf(a, b)
}

/** Returns the greater of two values. */
public fun maxOf(a: Int, b: Int): Int {
    return RangeFunctionsBase.maxOf(a, b)
}

/**
 * Keeps the direction and changes only the step size: 10 downTo 1 step 3 gives 10, 7, 4, 1. The
 * step must be positive.
 */
public infix fun IntProgression.step(step: Int): IntProgression {
    return RangeFunctionsBase.step(this, step)
}
