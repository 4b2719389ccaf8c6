/*
 * Implements a closed range over comparable values that prints as start..endInclusive, and treats
 * all empty ranges as one value.
 */
package unnamed

private open class ClosedValueRange<T>(override val start: T, override val endInclusive: T) : ClosedRange<T> where T : Comparable<T> {
    override fun equals(other: Any?): Boolean {
        if (other !is ClosedValueRange<*>) return false
        // Any two empty ranges are equal whatever their bounds, so 5..1 equals 9..2, and both hash
        // to -1.
        return isEmpty() && other.isEmpty() || start == other.start && endInclusive == other.endInclusive
    }

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else 31 * start.hashCode() + endInclusive.hashCode()
    }

    override fun toString(): String {

        return "$start..$endInclusive"

    }
}
