// Stands in for the sync service's client (com.application.functions), which no registry serves: it keeps
// what it was set up with and whether it was.
package com.application.functions.sync

import android.content.Context

object SyncClient {
    private var appId = ""
    private var userId = ""
    private var initialized = false

    @JvmStatic
    fun init(context: Context, appId: String, userId: String) {
        this.appId = appId
        this.userId = userId
        initialized = true
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized
}
