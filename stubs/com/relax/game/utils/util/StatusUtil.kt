// Stands in for the maker's status bar utility (com.relax.game.utils.util), not served by any registry.
package com.relax.game.utils.util

import android.os.Build

object StatusUtil {

    /** A light, see-through status bar can be set from Android 6.0. */
    fun isEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
