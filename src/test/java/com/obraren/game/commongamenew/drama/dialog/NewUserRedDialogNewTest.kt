/*
 * Drives the new-user red-packet dialog on a Robolectric activity, stepping the paused main looper
 * by fixed amounts to check its countdown, its automatic open and the listeners it calls. Both
 * dialogs append to one shared calls list, so the last assertion checks the order of calls across
 * both runs.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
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
class NewUserRedDialogNewTest {
    // counts down from 5 and opens by itself; opening by hand stops the countdown; close runs the cancel task
    @Test
    fun countsDownOpensAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val dialog = NewUserRedDialogNew(activity)
        dialog.setDialogListener({ calls += "open" }, { calls += "close" })
        dialog.show()
        // Idle runs only the tasks already due, so the countdown still reads its starting value 5.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("5", dialog.findViewById<TextView>(R.id.tv_count_down).text.toString())
        // 5300 ms carries the five-step countdown past its end with a margin, so the open task
        // must have run exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5300))
        assertEquals(listOf("open"), calls)

        val again = NewUserRedDialogNew(activity)
        again.setDialogListener({ calls += "open" }, { calls += "close" })
        again.show()
        again.findViewById<View>(R.id.lottie_open).performClick()
        // Six seconds would outlast the countdown, but the manual click stopped it, so no second
        // automatic open is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        again.findViewById<View>(R.id.btn_close).performClick()
        assertFalse(again.isShowing)
        assertEquals(listOf("open", "open", "close"), calls)
    }
}
