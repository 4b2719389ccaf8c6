// Stands in for the widget pinning library (com.noah.utils), which no registry serves: asks the launcher to pin
// the app's widget through AppWidgetManager where the launcher supports it, with the prepared config in the extras.
package com.noah.utils

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Bundle

object WidgetPinner {
    private var config: String? = null

    @JvmStatic
    fun prepare(config: String?) {
        this.config = config
    }

    @JvmStatic
    fun addWidget(context: Context, providerClassName: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        val manager = AppWidgetManager.getInstance(context)
        if (!manager.isRequestPinAppWidgetSupported) return false
        val extras = Bundle().apply { putString("config", config) }
        return manager.requestPinAppWidget(ComponentName(context, providerClassName), extras, null)
    }
}
