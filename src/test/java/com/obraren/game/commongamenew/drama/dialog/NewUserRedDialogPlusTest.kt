/*
 * Shows the new-user red-packet variant and expects show() to throw an IndexOutOfBoundsException
 * at a fixed line. It then checks the state the dialog reached before the throw, with the stopAt
 * result compared against a file:line string.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import com.obraren.game.commongamenew.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.LotteryHelperTest.Companion.stopAt

@RunWith(RobolectricTestRunner::class)
class NewUserRedDialogPlusTest {
    // the new-user red packet checks the balance (channel "0" < 100: unchecked, tip shown), then stops at the hidden privacy text
    @Test
    fun checksBalanceThenStopsAtHiddenPrivacyText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = NewUserRedDialogPlus(activity)
        // runCatching keeps the throw from failing the test, so the views set before it can still
        // be inspected.
        val e = runCatching { dialog.show() }.exceptionOrNull()
        assertTrue(e is IndexOutOfBoundsException)
        assertEquals("NewUserRedDialogPlus.kt:72", stopAt(e))
        // An unchecked checkbox and a visible tip show that the balance check ran before the
        // throw.
        assertFalse(dialog.findViewById<CheckBox>(R.id.checkbox).isChecked)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_tips).visibility)
    }
}
