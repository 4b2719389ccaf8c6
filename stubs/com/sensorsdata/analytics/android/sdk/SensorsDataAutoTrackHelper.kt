// Stands in for the analytics service's click tracking (com.sensorsdata): nothing is sent from here.
package com.sensorsdata.analytics.android.sdk

import android.view.View

object SensorsDataAutoTrackHelper {
    @JvmStatic
    fun trackViewOnClick(view: View?) {}
}
