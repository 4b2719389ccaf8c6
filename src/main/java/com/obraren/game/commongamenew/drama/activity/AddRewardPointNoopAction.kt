package com.obraren.game.commongamenew.drama.activity

import unnamed.Action

internal object AddRewardPointNoopAction : Action {
    override fun invoke() {
        // Nothing to do.
    }
}
