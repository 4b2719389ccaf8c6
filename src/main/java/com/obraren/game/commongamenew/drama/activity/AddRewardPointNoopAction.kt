/*
 * An Action whose invoke does nothing, for callers that need a no-op.
 */
package com.obraren.game.commongamenew.drama.activity

import unnamed.Action

internal object AddRewardPointNoopAction : Action<Unit> {
    override fun invoke() {
        // Nothing to do.
    }
}
