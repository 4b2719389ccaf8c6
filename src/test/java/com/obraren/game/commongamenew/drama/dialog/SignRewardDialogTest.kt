/*
 * Checks the day count and money text of the sign-in reward dialog, and that its two buttons run
 * the confirm and cancel tasks. Both dialogs append to the same got string, so the final okno
 * fixes both which tasks ran and their order.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignRewardDialogTest {

    @Test
    fun showsDaysAndMoneyAndRunsTheButtonsListeners() {
        val activity = hostActivity()
        var got = ""
        // The listeners are set after show(), so this also covers attaching them to a dialog that
        // is already showing.
        val open = { days: Int -> SignRewardDialog(activity, days, "0.50").apply { show(); setDialogListener({ got += "ok" }, { got += "no" }) } }
        val dialog = open(3)
        assertEquals("3", dialog.findViewById<TextView>(R.id.tv_sign_count).text.toString())
        assertEquals("+0.50", dialog.findViewById<TextView>(R.id.tv_money).text.toString())
        dialog.findViewById<View>(R.id.btn_receive).performClick()
        assertFalse(dialog.isShowing)
        open(4).findViewById<View>(R.id.btn_close).performClick()
        assertEquals("okno", got)
    }
}
