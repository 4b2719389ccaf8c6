/*
 * When the withdraw dialog reports a chosen item, this callback dismisses that dialog and then
 * asks the activity to show its new-user withdraw success dialog for the same item.
 */
package com.obraren.game.commongamenew.drama.activity

import com.obraren.game.commongamenew.drama.data.WithdrawItem
import com.obraren.game.commongamenew.drama.dialog.WithdrawDialog

class WithdrawSuccessCallback(
    private val dialog: WithdrawDialog,
    private val activity: DramaDetailActivity
) : WithdrawDialog.WithdrawCallback {
    override fun onWithdraw(withdrawItem: WithdrawItem) {

        dialog.dismiss()
        activity.showNewUserWithdrawSuccessDialog(withdrawItem)

    }
}
