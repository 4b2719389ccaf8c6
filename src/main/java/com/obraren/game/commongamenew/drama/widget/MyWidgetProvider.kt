package com.obraren.game.commongamenew.drama.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import unnamed.DramaPrefs
import unnamed.DramaWidgetHelper

/** 桌面小组件 */
class MyWidgetProvider : AppWidgetProvider() {
    override fun onEnabled(context: Context) {
        DramaPrefs.setWidgetState(true)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            DramaWidgetHelper.updateWidget(context, appWidgetManager, appWidgetId)
        }
    }
}
