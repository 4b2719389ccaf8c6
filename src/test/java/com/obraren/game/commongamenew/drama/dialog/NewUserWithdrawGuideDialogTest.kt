/*
 * Expects show() of the withdraw guide for 5000 points to throw an IndexOutOfBoundsException at a
 * fixed line, and confirms the layout was inflated first.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import com.obraren.game.commongamenew.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.LotteryHelperTest.Companion.stopAt

@RunWith(RobolectricTestRunner::class)
class NewUserWithdrawGuideDialogTest {
    // the withdraw guide lays out its reward views, then stops where the hidden amount text is spanned
    @Test
    fun stopsAtHiddenAmountText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = NewUserWithdrawGuideDialog(activity, 5000)
        // runCatching captures the throw so the inflated views can still be checked.
        val e = runCatching { dialog.show() }.exceptionOrNull()
        assertTrue(e is IndexOutOfBoundsException)
        assertEquals("NewUserWithdrawGuideDialog.kt:74", stopAt(e))
        // A non-null withdraw button shows the content view was set before the throw.
        assertNotNull(dialog.findViewById(R.id.btn_withdraw))
    }
}
