/*
 * Attaches EarnFragment to a host activity and expects the attach to end in a
 * StringIndexOutOfBoundsException at one pinned source position. It then checks that the view
 * built before the throw already has an underlined mine button, and that clicking it starts
 * MineActivity. hostActivity supplies the activity, and stopLine turns the throwable into the
 * "file:line" string compared here.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.graphics.Paint
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.activity.MineActivity
import com.obraren.game.commongamenew.drama.dialog.hostActivity
import com.obraren.game.commongamenew.drama.dialog.stopLine
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EarnFragmentTest {

    @Test
    fun earnTabLinksMineThenStopsAtTheWithdrawCardsShadowColour() {
        val activity = hostActivity() as AppCompatActivity
        val fragment = EarnFragment()
        // commitNow runs the fragment's view creation synchronously, so the exception surfaces
        // here; runCatching keeps it so the partly built view can still be inspected below.
        val stop = runCatching { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow() }.exceptionOrNull()
        assertTrue(stop is StringIndexOutOfBoundsException)
        assertEquals("EarnFragment.kt:520", stopLine(stop))
        val mine = fragment.requireView().findViewById<TextView>(R.id.btn_mine)
        // The underline is checked on the TextView's paint flags, not on spans in its text.
        assertTrue(mine.paint.flags and Paint.UNDERLINE_TEXT_FLAG != 0)
        mine.performClick()
        // Robolectric records started intents instead of launching them; nextStartedActivity
        // returns the earliest one not yet read.
        assertEquals(MineActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
