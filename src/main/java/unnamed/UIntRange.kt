/*
 * Implements a closed range of UInt on top of UIntProgression with step 1, so last always equals
 * endInclusive and membership is a plain bounds check.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.ExperimentalUnsignedTypes
import kotlin.SinceKotlin
import kotlin.WasExperimental

@SinceKotlin("1.5")
@WasExperimental(ExperimentalUnsignedTypes::class)
class UIntRange internal constructor(
    start: UInt,
    endInclusive: UInt,
): UIntProgression(start, endInclusive, 1), ClosedRange<UInt> {
    /**
     * EMPTY runs from UInt.MAX_VALUE down to 0, which isEmpty reports as empty.
     */
    companion object {
        /** An empty range of values of type UInt. */
        val EMPTY: UIntRange = UIntRange(UInt.MAX_VALUE, 0u)
    }

    /**
     * Both come from the progression fields, which for step 1 are the start and end given to the
     * constructor.
     */
    override val start: UInt get() = first
    override val endInclusive: UInt get() = last

    /**
     * Checks whether the specified [value] belongs to this range.
     */
    override operator fun contains(value: UInt): Boolean = first <= value && value <= last

    /**
     * Checks whether this range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    override fun isEmpty(): Boolean = first > last


    /**
     * All empty ranges equal each other whatever their bounds; non-empty ranges compare first and
     * last.
     */
    override fun equals(other: Any?): Boolean =
        other is UIntRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)

    /**
     * Empty ranges all hash to -1, so equal ranges hash equal; 1u..3u gives 31 * 1 + 3 = 34.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first.toInt() + last.toInt())

    override fun toString(): String = "$first..$last"



}
