// Stands in for the maker's widget pin check (com.relax.game.utils.util), not served by any registry.
package com.relax.game.utils.util

import android.os.Build

object PinSupport {

    /** Widgets can be pinned by the app from Android 8.0 (AppWidgetManager.requestPinAppWidget). */
    fun useWidgetPinner(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
