/*
 * Invoking this Action calls updateLevel on the DramaDetailActivity it was built with.
 */
package com.obraren.game.commongamenew.drama.activity

import unnamed.Action

internal class LevelUpdateAction(
    private val activity: DramaDetailActivity,
) : Action<Unit> {
    override fun invoke() {
        activity.updateLevel()
    }
}
