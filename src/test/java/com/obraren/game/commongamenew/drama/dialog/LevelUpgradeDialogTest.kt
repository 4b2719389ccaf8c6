/*
 * Checks what LevelUpgradeDialog shows from FeatureConfig's user level and withdraw items: the
 * target item's level and amount, plus a LevelUpgradeProgressBar with current level, target level
 * and a fraction. shown() reads the two labels and, by reflection, the private progress field of
 * the inner GradientHorizontalProgressView. Both tests clear withdrawItems first because it is
 * shared static state.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import com.obraren.game.commongamenew.drama.widget.GradientHorizontalProgressView
import com.obraren.game.commongamenew.drama.widget.LevelUpgradeProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.FeatureConfig

@RunWith(RobolectricTestRunner::class)
class LevelUpgradeDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun LevelUpgradeProgressBar.shown() = listOf(findViewById<TextView>(R.id.current_level).text.toString(),
        findViewById<TextView>(R.id.total_level).text.toString(),
        GradientHorizontalProgressView::class.java.getDeclaredField("progress").apply { isAccessible = true }
            .get(findViewById(R.id.progress)).toString())

    // shows the first unwithdrawn level item not yet passed: its level, amount, and the progress towards it
    @Test
    fun showsNextLevelWithdrawAndProgress() {
        FeatureConfig.setLevel(3)
        FeatureConfig.withdrawItems.clear()
        // At level 3, the level-4 items are skipped because one has state 1 and the other type 1,
        // and the level-2 item is already passed. That leaves the level-5 item with amount 0.5 as
        // the target.
        FeatureConfig.withdrawItems.addAll(listOf(WithdrawItem(type = 2, state = 1, level = 4, amount = "0.1"),
            WithdrawItem(type = 1, state = 0, level = 4, amount = "0.2"), WithdrawItem(type = 2, state = 0, level = 2, amount = "0.3"),
            WithdrawItem(type = 2, state = 0, level = 5, amount = "0.5")))
        val dialog = LevelUpgradeDialog(activity)
        dialog.show()
        assertEquals("5", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("0.5", dialog.findViewById<TextView>(R.id.tv_money).text.toString())
        val bar = dialog.findViewById<LevelUpgradeProgressBar>(R.id.progress_level)
        // Progress is the current level over the target level: 3 / 5 = 0.6.
        assertEquals(listOf("3", "5", "0.6"), bar.shown())
        dialog.findViewById<View>(R.id.i_know).performClick()
        assertFalse(dialog.isShowing)
        // The fraction is clamped: 7 of 5 gives 1.0, and -1 of 5 gives 0.0.
        bar.setProgress(7, 5)
        assertEquals("1.0", bar.shown()[2])
        bar.setProgress(-1, 5)
        assertEquals("0.0", bar.shown()[2])
    }

    // every level item passed: the current item's level and amount, and the user's level
    @Test
    fun noLevelItemLeftShowsTheCurrentItem() {
        FeatureConfig.setLevel(3)
        FeatureConfig.withdrawItems.clear()
        // The only item is at level 2, below the user's level 3, so none lies ahead.
        FeatureConfig.withdrawItems.add(WithdrawItem(type = 2, state = 0, level = 2, amount = "0.3"))
        val dialog = LevelUpgradeDialog(activity)
        dialog.show()
        assertEquals("2", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("0.3", dialog.findViewById<TextView>(R.id.tv_money).text.toString())
        assertEquals("3", dialog.findViewById<TextView>(R.id.current_level).text.toString())
    }
}
