/*
 * Builds comparators from compareTo and compares nullable values with null ranked lowest;
 * MaxComparisons keeps the first argument on ties.
 */
package unnamed

/** Natural and reverse order, and null-safe comparison, behind Comparisons.kt. */
object BaseComparisons {
    fun <T : Comparable<T>> naturalOrder(): Comparator<T> = Comparator { a, b -> a.compareTo(b) }

    fun <T : Comparable<T>> reverseOrder(): Comparator<T> = Comparator { a, b -> b.compareTo(a) }

    /** Null is less than any value. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int = when {
        // Identity is checked first, so two nulls, or the same object twice, compare as 0 without
        // reaching the cast.
        a === b -> 0
        a == null -> -1
        b == null -> 1
        else -> (a as Comparable<Any>).compareTo(b)
    }
}

object MaxComparisons {
    /**
     * On equal values a is returned, so maxOf(x, y) with x == y gives x.
     */
    fun <T : Comparable<T>> maxOf(a: T, b: T): T = if (a >= b) a else b
}
