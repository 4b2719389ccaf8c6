// Stands in for the sync service's key setter (com.application.functions): keeps the product's sync key.
package com.application.functions.utils

object FixUtils {
    var key: String? = null
        private set

    @JvmStatic
    fun sk(key: String) {
        this.key = key
    }
}
