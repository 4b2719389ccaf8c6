package unnamed

private object MathConstants {
    /**
     * As close of a double-value to the result of `kotlin.math.ln(2.0)` as possible.
     */
    @kotlin.jvm.JvmField
    val LN_2 = kotlin.math.ln(2.0) /* 0.6931471805599453 */

    /**
     * Machine epsilon, the smallest value such that `(1.0 + EPSILON).isFinite() &&
     * (1.0 + EPSILON) != 1.0`.
     */
    @kotlin.jvm.JvmField
    val EPSILON = Math.ulp(1.0) /* 2.220446049250313E-16 */

    @kotlin.jvm.JvmField
    val SQRT_EPSILON = kotlin.math.sqrt(EPSILON) /* 1.4901161193847656E-8 */

    @kotlin.jvm.JvmField
    val SQRT_SQRT_EPSILON = kotlin.math.sqrt(SQRT_EPSILON) /* 1.220703125E-4 */

    @kotlin.jvm.JvmField
    val INV_SQRT_EPSILON = 1 / SQRT_EPSILON /* 67108864.0 */

    @kotlin.jvm.JvmField
    val INV_SQRT_SQRT_EPSILON = 1 / SQRT_SQRT_EPSILON /* 8192.0 */
}
