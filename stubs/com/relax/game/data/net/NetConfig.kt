// Stands in for the maker's network settings (com.relax.game.data.net), not served by any registry.
package com.relax.game.data.net

/** Settings come from system properties; the server is this machine unless set otherwise. */
object NetConfig {

    fun getBaseUrl(): String = System.getProperty("relax.net.baseUrl", "http://127.0.0.1:8080")

    fun isLogEnabled(): Boolean = java.lang.Boolean.getBoolean("relax.net.log")
}
