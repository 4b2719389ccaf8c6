/*
 * Shows the reward dialog for 5000 points against a 30000-point balance and steps the main looper
 * to watch the reward group appear, fly to the balance and hide. The asserted texts match 10000
 * points per yuan: 5000 shows as +0.50 and 30000 as 3.00. The dialog then dismisses itself and
 * calls its listener exactly once.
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
import org.robolectric.shadows.ShadowMediaPlayer
import unnamed.FeatureConfig
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewUserRedRewardDialogTest {
    // shows the reward, after 1 s coins fly to the balance, which then shows the points in yuan; then closes and goes on
    @Test
    fun rewardFliesToBalanceThenGoesOn() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Without a media info provider, the shadowed MediaPlayer rejects any data source the
        // dialog sets.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        FeatureConfig.points = 30000
        var next = 0
        val dialog = NewUserRedRewardDialog(activity, 5000)
        dialog.setDialogListener({ next++ })
        dialog.show()
        assertEquals("+0.50", dialog.findViewById<TextView>(R.id.tv_money).text.toString())
        // After 500 ms the reward group is already visible, before the flight that the description
        // places at 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.group_reward).visibility)
        // Three more seconds cover the flight and the close, so the balance text is updated and
        // the dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.group_reward).visibility)
        assertEquals("3.00", dialog.findViewById<TextView>(R.id.tv_earn_money).text.toString())
        assertFalse(dialog.isShowing)
        assertEquals(1, next)
    }
}
