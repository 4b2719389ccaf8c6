package unnamed

import android.content.Context
import com.relax.game.business.util.AreaCodeUtils

object AreaCodeChecker {
    fun isRestricted(context: Context):Boolean{
        val accurateAreaCode = AreaCodeUtils.getAreaCode(context, "61")
        val areaCodeInt = Integer.parseInt(accurateAreaCode)
        val isRegionEqW = areaCodeInt in 17..24
        val isRegionEqW2 = areaCodeInt in 37..60
        val isRegionEqW3 = areaCodeInt == 1
        val isRegionInt2 = areaCodeInt == 72
        val isRegionInt3 = areaCodeInt == 95
        return isRegionEqW || isRegionEqW2 || isRegionEqW3 || isRegionInt2 || isRegionInt3
    }
}
