// Stands in for the maker's dp/px utilities (com.relax.game.utils.util), not served by any registry.
package com.relax.game.utils.util

import android.content.Context

class DensityUtil {
    companion object {
        /** dp to px with the display's density, rounded. */
        fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

        fun dpToPx(context: Context, dp: Int): Int = dp2px(context, dp)
    }
}

object DensityUtils {
    fun dp2px(context: Context, dp: Int): Int = DensityUtil.dp2px(context, dp)
    fun dpToPx(context: Context, dp: Int): Int = DensityUtil.dp2px(context, dp)
}

object DisplayUtil {
    fun dp2px(context: Context, dp: Int): Int = DensityUtil.dp2px(context, dp)
}

object DisplayUtils {
    fun dp2px(context: Context, dp: Int): Int = DensityUtil.dp2px(context, dp)
}

object DpUtil {
    fun dp2px(context: Context, dp: Int): Int = DensityUtil.dp2px(context, dp)
}

object ScreenUtil {
    fun dp2px(context: Context, dp: Int): Int = DensityUtil.dp2px(context, dp)
}
