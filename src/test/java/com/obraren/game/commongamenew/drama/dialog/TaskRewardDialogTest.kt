/*
 * Shows the task reward dialog against a configured withdraw list and balance. It checks the
 * balance in yuan and what is left to the next withdraw item. FeatureConfig is global state, so
 * its list is cleared before and after.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.view.View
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
class TaskRewardDialogTest {

    @Test
    fun showsBalanceAndWhatIsLeftToTheNextWithdraw() {
        val activity = hostActivity()
        // With 5000 points the remain text is (20000 - 5000) / 10000 = 1.50, so the 20000-point
        // item is the target, not the 1000-point item with state 1.
        FeatureConfig.withdrawList.apply { clear(); add(WithdrawItem(state = 1, point = 1000)); add(WithdrawItem(point = 20000)) }
        FeatureConfig.points = 5000
        var got = ""
        val dialog = TaskRewardDialog(activity, "0.05").apply { show(); setDialogListener({ got += "ok" }, { got += "no" }) }
        assertEquals("+0.05", dialog.findViewById<TextView>(R.id.tv_money).text.toString())
        assertEquals("0.50", dialog.findViewById<TextView>(R.id.tv_money_remain).text.toString())
        assertEquals("1.50", dialog.findViewById<TextView>(R.id.tv_withdraw_remain).text.toString())
        dialog.findViewById<View>(R.id.btn_continue).performClick()
        assertFalse(dialog.isShowing)
        // At 20000 points the balance reaches the last item, so the remain text is hidden.
        FeatureConfig.points = 20000
        val reached = TaskRewardDialog(activity, "0.05").apply { show(); setDialogListener({ got += "ok" }, { got += "no" }) }
        assertEquals(View.GONE, reached.findViewById<View>(R.id.tv_withdraw_remain).visibility)
        reached.findViewById<View>(R.id.btn_close).performClick()
        assertEquals("okno", got)
        // Clearing keeps this withdraw list from reaching other tests.
        FeatureConfig.withdrawList.clear()
    }
}
