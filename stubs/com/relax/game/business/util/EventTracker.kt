// Stands in for the maker's event tracker (com.relax.game.business.util), not served by any registry.
package com.relax.game.business.util

import android.util.Log
import org.json.JSONObject

/** Events go to the log; there is no analytics server here. */
object EventTracker {
    private const val TAG = "EventTracker"

    fun track(event: String, properties: JSONObject) {
        Log.d(TAG, "$event $properties")
    }

    fun trackEvent(event: String, value: String) {
        Log.d(TAG, "$event $value")
    }
}
