/*
 * Covers both sides of withdrawal. WithdrawEntry.open starts WithdrawActivity for a result and
 * runs the given Action when a result comes back. WithdrawActivity shows the balance from
 * FeatureConfig.points, and its setup is expected to throw at a pinned WithdrawActivity position
 * after the balance is filled. Later checks therefore use the partly set-up activity.
 */
package com.obraren.game.commongamenew.drama.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.dialog.hostActivity
import com.obraren.game.commongamenew.drama.dialog.stopLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.Action
import unnamed.FeatureConfig
import unnamed.WithdrawEntry
import unnamed.WithdrawHelper

@RunWith(RobolectricTestRunner::class)
class WithdrawActivityTest {

    @Test
    fun entryOpensWithdrawAndRunsOnBackWhenItCloses() {
        val activity = hostActivity() as ComponentActivity
        var backs = 0
        val helper = WithdrawHelper(activity, object : WithdrawHelper.Listener { override fun onComplete() {} })
        // The Action counts calls into backs, so the test can check exactly how many times it ran.
        WithdrawEntry.open(activity, helper, Action { backs += 1 }, "")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WithdrawActivity::class.java.name, started.intent.component?.className)
        // Even a cancelled result with no data runs the Action, exactly once.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(1, backs)
    }

    @Test
    fun withdrawShowsBalanceThenStopsAtTheRulesCardsShadowColour() {
        FeatureConfig.points = 12345
        val controller = Robolectric.buildActivity(WithdrawActivity::class.java)
        val stop = runCatching { controller.setup() }.exceptionOrNull()
        assertTrue(stop is StringIndexOutOfBoundsException)
        assertEquals("WithdrawActivity.kt:83", stopLine(stop))
        val activity = controller.get()
        // 12345 points show as 1.23, which is 10000 points to one unit, shown with two decimals.
        assertEquals("1.23", activity.findViewById<TextView>(R.id.tv_money_remain).text.toString())
        activity.findViewById<View>(R.id.btn_withdraw).performClick()
        // In this state the withdraw button opens no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        activity.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
