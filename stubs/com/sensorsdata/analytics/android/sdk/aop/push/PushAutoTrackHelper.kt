// Stands in for the analytics service's push tracking hooks (com.sensorsdata): nothing is sent from here.
package com.sensorsdata.analytics.android.sdk.aop.push

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent

object PushAutoTrackHelper {
    @JvmStatic
    fun onServiceStartCommand(service: Service?, intent: Intent?, flags: Int, startId: Int) {}

    @JvmStatic
    fun hookIntentGetActivity(context: Context?, requestCode: Int, intent: Intent?, flags: Int) {}

    @JvmStatic
    fun hookPendingIntentGetActivity(pendingIntent: PendingIntent?, context: Context?, requestCode: Int, intent: Intent?, flags: Int) {}
}
