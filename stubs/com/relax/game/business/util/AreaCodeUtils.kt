// Stands in for the maker's area code lookup (com.relax.game.business.util), not served by any registry.
package com.relax.game.business.util

import android.content.Context

object AreaCodeUtils {

    /** There is no area lookup service on this machine: the setting relax.area.code is the answer, else the caller's default. */
    fun getAreaCode(context: Context, defaultCode: String): String = System.getProperty("relax.area.code", defaultCode)
}
