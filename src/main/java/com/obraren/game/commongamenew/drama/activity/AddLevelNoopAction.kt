package com.obraren.game.commongamenew.drama.activity

import unnamed.Action

internal object AddLevelNoopAction : Action {
    override fun invoke() {
        // Nothing to do.
    }
}
