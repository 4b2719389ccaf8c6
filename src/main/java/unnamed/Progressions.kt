/*
 * Works out the last element that a stepped progression actually reaches, for unsigned ints and
 * for longs, and decides emptiness from first, last and the sign of step.
 */
package unnamed

/** The first and last element of a progression of unsigned ints; base of [UIntRange]. */
open class UIntProgression(start: UInt, endInclusive: UInt, val step: Int) {
    val first: UInt = start
    /**
     * Aligns last to the step: 1u to 10u with step 4 gives 10 - (9 % 4) = 9, the sequence 1, 5, 9.
     * When step is not above 0, or start is above the end, last is endInclusive as given.
     */
    val last: UInt = if (step > 0 && start <= endInclusive) endInclusive - (endInclusive - start) % step.toUInt() else endInclusive

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
}

/** The first and last element of a progression of longs; base of [LongRange]. */
open class LongProgression(start: Long, endInclusive: Long, val step: Long) {
    val first: Long = start
    /**
     * floorMod keeps the remainder non-negative: 0 to 10 with step 3 gives 10 - 1 = 9.
     */
    val last: Long = if (step > 0 && start <= endInclusive) endInclusive - Math.floorMod(endInclusive - start, step) else endInclusive

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
}
