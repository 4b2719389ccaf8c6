// Stands in for the maker's business SDK entry (com.relax.game.business.api), not served by any registry.
package com.relax.game.business.api

object GameBusinessSdk {

    /** No purchase is made here: the user is never VIP. */
    fun isVip(): Boolean = false

    /** Game mode is a setting (system property relax.game.gameMode), off unless set. */
    fun isGameMode(): Boolean = java.lang.Boolean.getBoolean("relax.game.gameMode")
}
