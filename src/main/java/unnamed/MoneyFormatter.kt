/*
 * Gives exactly scale decimals, cutting toward zero: 1.239 with scale 2 gives "1.23", -1.239 gives
 * "-1.23", and 1.0 gives "1.00".
 */
package unnamed

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 金额显示: 保留 scale 位小数, 多出的位舍去 (不进位, 不多显示用户没有的钱)
 */
object MoneyFormatter {
    fun format(value: Double, scale: Int): String =
        BigDecimal.valueOf(value).setScale(scale, RoundingMode.DOWN).toPlainString()
}
