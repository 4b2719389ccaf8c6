/*
 * Exercises DramaDetailActivity end to end under Robolectric. start builds the intent the way the
 * list screen does, runs setup and drains the looper; each test then reads views, dialogs and
 * DramaPrefs records. resetStatics runs before and after every test, so clocks, turn counters and
 * stored history from one test never reach the next. The tests cover an open episode playing and
 * recording history, a locked episode held behind UnlockDialog until the reward ad, and the like,
 * collect, lottery, withdraw and back controls. They also cover two starts that are expected to
 * throw at pinned activity positions.
 */
package com.obraren.game.commongamenew.drama.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.dialog.DialogSlideGuide
import com.obraren.game.commongamenew.drama.dialog.LotteryDialog
import com.obraren.game.commongamenew.drama.dialog.RetentionDialog
import com.obraren.game.commongamenew.drama.dialog.UnlockDialog
import com.obraren.game.commongamenew.drama.dialog.WithdrawDialog
import com.obraren.game.commongamenew.drama.widget.DramaCircleProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.DramaConfig
import unnamed.DramaPrefs
import unnamed.resetStatics
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DramaDetailActivityTest {
    /**
     * Template drama with id 7 and 30 episodes. Each start copies it, so setting index never
     * changes this shared bean.
     */
    private val bean = DramaBean().apply { id = 7; title = "T"; total = 30; videoSource = "" }

    // started as DramaListFragment starts it: the drama under the (hidden) key ""
    private fun start(index: Int, vararg more: Any): DramaDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DramaDetailActivity::class.java)
            .putExtra("", DramaBean.copy(bean).apply { this.index = index })
        // Extras after the index are put in order, each as a Boolean or else as a String, all
        // under the drama's key, so each put replaces the one before.
        more.forEach { if (it is Boolean) intent.putExtra("", it) else intent.putExtra("", it as String) }
        return Robolectric.buildActivity(DramaDetailActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Drains the main looper up to 50 times with a 100 ms real sleep between drains, about 5 s at
     * most. It returns once until() holds, and the default predicate returns after the first
     * drain. The sleeps give real time that looper idling alone does not.
     */
    private fun idle(until: () -> Boolean = { true }) {
        for (i in 0 until 50) { shadowOf(Looper.getMainLooper()).idle(); if (until()) return; Thread.sleep(100) }
    }

    @Before
    @After
    fun resetClocks() = resetStatics()

    @Test
    fun playsTheDramaGivenInItsIntent() {
        // A turn of 3 circles at 1 s each with circle 1 current: the label reads 1/3, and two
        // seconds of virtual time fill the running circle to 1f.
        DramaConfig.setCirclePerRound(3); DramaConfig.setCurrentCircle(1); DramaConfig.setSecondsPerCircle(1)
        val a = start(1)
        assertEquals("T", a.findViewById<TextView>(R.id.tv_drama_title).text.toString())
        assertEquals("T·共30集", a.findViewById<TextView>(R.id.btn_select).text.toString())
        assertEquals(1, a.findViewById<android.view.ViewGroup>(R.id.fragment_container).childCount)
        // Episode 1 plays at once, so opening writes exactly one history record at episode 1 and
        // makes drama 7 the recently watched one.
        val record = DramaPrefs.getDramaHistory().single()
        assertEquals(7L to 1, record.id to record.watchEpisode)
        assertEquals(7L, DramaPrefs.getDramaRecently().id)
        // The first visit shows the slide guide, and afterwards the stored guide flag reads false.
        assertTrue(ShadowDialog.getLatestDialog() is DialogSlideGuide)
        assertFalse(DramaPrefs.getDramaDetailSlideGuide())
        assertEquals("1/3", a.findViewById<TextView>(R.id.tv_progress).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.btn_receive).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the turn spins its circle
        val circle = a.findViewById<DramaCircleProgressView>(R.id.circle_progress_view)
        // progress is private, so it is read by reflection; 1f means the circle is full after the
        // 2 s idle.
        assertEquals(1f, DramaCircleProgressView::class.java.getDeclaredField("progress").apply { isAccessible = true }.getFloat(circle))
    }

    @Test
    fun lockedEpisodeWaitsForTheRewardAd() {
        // Episode 8 opens behind an UnlockDialog and writes no history until the reward ad
        // completes.
        start(8)
        val first = ShadowDialog.getLatestDialog() as UnlockDialog
        assertTrue(DramaPrefs.getDramaHistory().isEmpty())
        // Closing without unlocking dismisses this dialog, but the activity shows a new one, so
        // the episode stays blocked and history stays empty.
        first.findViewById<View>(R.id.btn_close).performClick()
        idle()
        val again = ShadowDialog.getLatestDialog() as UnlockDialog
        assertNotSame(first, again)
        assertTrue(DramaPrefs.getDramaHistory().isEmpty())
        again.findViewById<View>(R.id.btn_unlock).performClick()
        // The reward ad completes asynchronously, so idle polls until history gains a record,
        // which happens only after the reward.
        idle { DramaPrefs.getDramaHistory().isNotEmpty() }
        assertFalse(again.isShowing)
        assertEquals(8, DramaPrefs.getDramaHistory().single().watchEpisode)
    }

    @Test
    fun likeCollectLotteryWithdrawAndLeave() {
        val a = start(2) // no turn data: the turn stands full, its receive button shown
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btn_receive).visibility)
        val like = a.findViewById<View>(R.id.btn_like)
        like.performClick()
        // Like toggles both the button's selected state and the drama's membership in the stored
        // like list, and the second click undoes both.
        assertTrue(like.isSelected && DramaPrefs.getDramaLike().contains(bean))
        like.performClick()
        assertFalse(like.isSelected || DramaPrefs.getDramaLike().contains(bean))
        a.findViewById<View>(R.id.btn_collect).also { it.performClick() }.let { assertTrue(it.isSelected) }
        a.findViewById<View>(R.id.tv_lottery_progress).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is LotteryDialog)
        a.findViewById<View>(R.id.btn_withdraw).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is WithdrawDialog)
        // With 5 ads needed and 2 watched, the retention dialog shows the difference, 3.
        DramaPrefs.setNeedAdcount(5); DramaPrefs.setCurrentAdcount(2)
        a.onBackPressed()
        val stay = ShadowDialog.getLatestDialog() as RetentionDialog
        assertEquals("3", stay.findViewById<TextView>(R.id.content).text.toString()) // ads still to watch
        // Continue dismisses the dialog and keeps the activity open. A second back then shows a
        // fresh RetentionDialog, whose leave button finishes the activity.
        stay.findViewById<View>(R.id.continue_look_drama).performClick()
        assertFalse(stay.isShowing || a.isFinishing)
        a.onBackPressed()
        (ShadowDialog.getLatestDialog() as RetentionDialog).findViewById<View>(R.id.leave).performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // The RESULT_OK intent carries the playing episode, 2, under the shared extra key.
        assertEquals(2, shadowOf(a).resultIntent.getIntExtra("", 0))
    }

    @Test
    fun episodeSelectionStopsAtTheHiddenTabSeparator() {
        val a = start(1)
        // Opening episode selection is expected to throw NumberFormatException, with the first app
        // frame at the asserted DramaDetailActivity position.
        val e = runCatching { a.findViewById<View>(R.id.btn_select).performClick() }.exceptionOrNull()
        assertTrue(e is NumberFormatException)
        val at = e!!.stackTrace.first { it.className.startsWith("com.obraren") }
        assertEquals("DramaDetailActivity.kt:1324", "${at.fileName}:${at.lineNumber}")
    }

    @Test
    fun newUserStartStopsAtTheSharedHiddenKey() {
        // DramaFragment puts the drama, the source "" and the new-user flag all under the key ""
        val e = runCatching { start(1, "", true) }.exceptionOrNull()
        // Because the Boolean is put last under the drama's key, setup is expected to throw
        // ClassCastException at the asserted DramaDetailActivity position.
        assertTrue(e is ClassCastException)
        val at = e!!.stackTrace.first { it.className.startsWith("com.obraren") }
        assertEquals("DramaDetailActivity.kt:547", "${at.fileName}:${at.lineNumber}")
    }
}
