/*
 * Opens the balance dialog for several withdraw items against a 5000-point balance, and checks the
 * texts that say what is still missing, money or levels.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FeatureConfig

@RunWith(RobolectricTestRunner::class)
class WithDrawBalanceDialogTest {

    @Test
    fun tellsWhatIsMissingMoneyOrLevels() {
        val activity = hostActivity()
        FeatureConfig.points = 5000
        val open = { item: WithdrawItem, isLevel: Boolean? -> WithDrawBalanceDialog(activity, item, isLevel).apply { show() } }
        // For a 20000-point item the target shows 2.0 and the shortfall shows (20000 - 5000) /
        // 10000 = 1.5.
        val short = open(WithdrawItem(point = 20000, level = 5), null)
        assertEquals("2.0", short.findViewById<TextView>(R.id.dialog_withdraw_custom_money).text.toString())
        assertEquals("1.5", short.findViewById<TextView>(R.id.bg_dialog_withdraw_custom_tx).text.toString())
        assertEquals("1.5", short.findViewById<TextView>(R.id.bg_dialog_withdraw_custom_flow_path_tx).text.toString())
        // When the 5000-point balance already covers the 2000 points, the text shows a level
        // figure, 4, instead of money.
        assertEquals("4", open(WithdrawItem(point = 2000, level = 5), null).findViewById<TextView>(R.id.bg_dialog_withdraw_custom_tx).text.toString())
        // Passing isLevel true for the same item makes the text read 359.50.
        assertEquals("359.50", open(WithdrawItem(point = 2000, level = 5), true).findViewById<TextView>(R.id.bg_dialog_withdraw_custom_tx).text.toString())
        // Clicking that text dismisses the dialog.
        short.findViewById<TextView>(R.id.bg_dialog_withdraw_custom_tx).performClick()
        assertFalse(short.isShowing)
    }
}
