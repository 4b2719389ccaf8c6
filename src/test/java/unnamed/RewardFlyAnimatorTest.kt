/*
 * Plays RewardFlyAnimator's level-star and red-packet flights on real views in an activity, then
 * advances the main looper past their end. Each flight moves every view from the start point to
 * the end point while fading it out, and then calls the sound callback and the money callback in
 * that order. Tests replay the same AnimatorSet to show the end callbacks fire once per play and
 * do not pile up. The level flight also compares the configured level with the user's saved level
 * to decide whether to open an upgrade dialog.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Activity
import android.graphics.PointF
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.dialog.LevelUpgradeDialog
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedpacketFlyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RewardFlyAnimatorTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val root = FrameLayout(activity).also { activity.setContentView(it) }
    /**
     * Callback tags, in order.
     */
    private val calls = mutableListOf<String>()

    // level stars fly from start to end, then money updates and a level rise opens LevelUpgradeDialog once
    @Test
    fun levelFlyEndsInUpgradeDialog() {
        // A configured level of 3 against a saved user level of 1 is a rise, so the flight ends in
        // the upgrade dialog.
        FeatureConfig.setLevel(3)
        DramaPrefs.setUserLevel(1)
        val views = List(5) { LevelRewardFlyView(activity).also { root.addView(it) } }
        val set = AnimatorSet()
        val play = { RewardFlyAnimator.playLevelRewardAnimation({ calls += "sound" }, { calls += "money" }, views,
            mutableListOf<Animator>(), set, PointF(0f, 0f), PointF(100f, 200f), activity) }
        play()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // distinct() over every view's x, y and alpha collapses to three values, so all five views
        // ended at 100, 200, fully faded.
        assertEquals(listOf(100f, 200f, 0f), views.flatMap { listOf(it.x, it.y, it.alpha) }.distinct())
        assertEquals(listOf("sound", "money"), calls)
        assertTrue(ShadowDialog.getLatestDialog() is LevelUpgradeDialog)
        // The upgrade also saves the new level, 3.
        assertEquals(3, DramaPrefs.getUserLevel())
        ShadowDialog.getLatestDialog().dismiss()
        play() // the same set again: once more, not twice
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The saved level now matches the configured one, so the replay opens no new dialog and
        // the old one stays dismissed.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("sound", "money", "sound", "money"), calls)
    }

    // red packets fly to the balance, then money updates; the turn packet shows its amount
    @Test
    fun rewardFlyEndsInMoneyUpdate() {
        val views = List(5) { RedRewardFlyView(activity).also { root.addView(it) } }
        val set = AnimatorSet()
        val play = { RewardFlyAnimator.playRewardAnimation({ calls += "sound" }, { calls += "money" }, views,
            mutableListOf(), set, PointF(0f, 0f), PointF(50f, 60f), 100) }
        play()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // All five packets end at 50, 60 with alpha 0.
        assertEquals(listOf(50f, 60f, 0f), views.flatMap { listOf(it.x, it.y, it.alpha) }.distinct())
        assertEquals(listOf("sound", "money"), calls)
        play() // the same set again: once more, not twice
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("sound", "money", "sound", "money"), calls)
        // setText puts the amount into the packet's tv_money.
        val packet = RedpacketFlyView(activity).apply { setText("+0.01") }
        assertEquals("+0.01", packet.findViewById<TextView>(R.id.tv_money).text.toString())
    }
}
