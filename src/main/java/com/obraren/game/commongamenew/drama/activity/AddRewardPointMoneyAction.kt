/*
 * Invoking this Action calls updateMoney on the DramaDetailActivity it was built with.
 */
package com.obraren.game.commongamenew.drama.activity

import unnamed.Action

internal class AddRewardPointMoneyAction(
    private val activity: DramaDetailActivity,
) : Action<Unit> {
    override fun invoke() {
        activity.updateMoney()
    }
}
