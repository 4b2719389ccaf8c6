package unnamed

import kotlin.SinceKotlin

/**
 * Returns a natural order comparator.
 */
public fun <T: Comparable<T>> naturalOrder(): Comparator<T> {
    return BaseComparisons.naturalOrder()
}

/**
 * Compares two nullable [Comparable] values.
 */
public fun <T: Comparable<*>> compareValues(a: T?, b: T?): Int {
    return BaseComparisons.compareValues(a, b)
}

/**
 * Returns a reverse order comparator.
 */
public fun <T: Comparable<T>> reverseOrder(): Comparator<T> {
    return BaseComparisons.reverseOrder()
}

/**
 * Returns the greater of two values.
 */
@SinceKotlin("1.1")
public fun <T: Comparable<T>> maxOf(a: T, b: T): T {
    return MaxComparisons.maxOf(a, b)
}
