/*
 * Reports whether the numeric area code returned by AreaCodeUtils, with "61" passed as the second
 * argument, falls in a fixed restricted set.
 */
package unnamed

import android.content.Context
import com.relax.game.business.util.AreaCodeUtils

object AreaCodeChecker {
    fun isRestricted(context: Context):Boolean{
        val accurateAreaCode = AreaCodeUtils.getAreaCode(context, "61")
        // Integer.parseInt throws NumberFormatException when the returned code is not a plain
        // integer.
        val areaCodeInt = Integer.parseInt(accurateAreaCode)
        // For example, 20, 45 and 72 are restricted, while 25 and 61 are not.
        return areaCodeInt in 17..24 || areaCodeInt in 37..60 || areaCodeInt == 1 || areaCodeInt == 72 || areaCodeInt == 95
    }
}
