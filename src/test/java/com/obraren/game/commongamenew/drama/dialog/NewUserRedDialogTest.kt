/*
 * Checks that the new-user red-packet dialog hides its close button until three seconds of
 * main-looper time pass. It also checks that the receive and close buttons run the confirm and
 * cancel tasks in that order.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import com.obraren.game.commongamenew.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewUserRedDialogTest {
    // close button appears after 3 s; receive runs the confirm task, close the cancel task
    @Test
    fun closeAppearsAfterThreeSeconds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val dialog = NewUserRedDialog(activity)
        dialog.setDialogListener({ calls += "receive" }, { calls += "close" })
        dialog.show()
        val close = dialog.findViewById<View>(R.id.btn_close)
        // Right after show() the close button is GONE, because the paused looper has not yet run
        // the delayed task.
        assertEquals(View.GONE, close.visibility)
        // 3100 ms passes the 3 s delay with a 100 ms margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertEquals(View.VISIBLE, close.visibility)
        dialog.findViewById<View>(R.id.btn_receive).performClick()
        // Close is clicked after receive, and the recorded order confirms each button runs its own
        // task while the dialog ends dismissed.
        close.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("receive", "close"), calls)
    }
}
