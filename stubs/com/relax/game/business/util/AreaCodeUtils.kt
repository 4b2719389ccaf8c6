// Stands in for the maker's area code lookup (com.relax.game.business.util), not served by any registry.
package com.relax.game.business.util

import android.content.Context

object AreaCodeUtils {

    /** There is no area lookup service on this machine: the caller's default is the answer. */
    fun getAreaCode(context: Context, defaultCode: String): String = defaultCode
}
