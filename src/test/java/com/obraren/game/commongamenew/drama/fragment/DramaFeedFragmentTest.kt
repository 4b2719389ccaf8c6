/*
 * Tests the drama feed fragment. It builds the episode list with ad slots from DramaConfig, shows
 * titles and progress, toggles collection, opens the detail screen and applies its result, and
 * opens the lottery on a notification launch. DramaConfig and DramaPrefs are global, so the After
 * hook resets the map, the collect list and both circle counters. The second test hands a tube
 * load result to a listener whose feed is gone.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.activity.DramaDetailActivity
import com.obraren.game.commongamenew.drama.adapter.DramaDetailAdapter
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.data.DramaDetailItem
import com.obraren.game.commongamenew.drama.dialog.hostActivity
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.tube.KSTubeChannelData
import com.kwad.sdk.api.tube.KSTubeParam
import com.kwad.sdk.api.tube.request.KSTubeResult
import com.obraren.game.commongamenew.drama.data.DramaRecordItem
import com.obraren.game.commongamenew.drama.dialog.LotteryDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.DramaConfig
import unnamed.DramaPrefs
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DramaFeedFragmentTest {

    @After
    fun clear() {
        // Resets so the next test starts with no dramas, collections or circle progress.
        DramaConfig.getDramaMap().clear()
        DramaConfig.collectList.clear()
        DramaConfig.setCurrentCircle(0)
        DramaConfig.setCirclePerRound(0)
    }

    @Test
    fun feedListsEpisodesWithAdSlotsCollectsAndOpensTheDetail() {
        // Five playable dramas of 20 episodes each.
        val dramas = (1L..5L).map { n -> DramaBean().apply { id = n; title = "D$n"; total = 20; videoSource = "src" } }
        // A sixth drama with an empty video source is left out of the feed.
        DramaConfig.getDramaMap().apply { clear(); put("", dramas + DramaBean().apply { id = 6; videoSource = "" }) }
        DramaConfig.collectList.clear()
        DramaConfig.setCurrentCircle(2)
        // Circle 2 of a round of 5 gives the 2/5 progress text.
        DramaConfig.setCirclePerRound(5)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = DramaFeedFragment(false)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val view = fragment.requireView()
        val feed = view.findViewById<RecyclerView>(R.id.rcy_drama_detail)
        val items = (feed.adapter as DramaDetailAdapter).data
        // After four dramas an ad slot with id 0 and item type 2 is inserted, then the fifth drama
        // follows, and the sixth is missing.
        assertEquals(listOf(1L, 2L, 3L, 4L, 0L, 5L), items.map { it.id })
        assertEquals(listOf(0, 0, 0, 0, 2, 0), items.map { it.itemType })
        val page = feed.getChildAt(0)
        assertEquals("D1", page.findViewById<TextView>(R.id.tv_title).text)
        // The episode button reads current/total, here 1/20.
        assertEquals("1/20", page.findViewById<TextView>(R.id.btn_to_detail).text)
        assertEquals("2/5", view.findViewById<TextView>(R.id.tv_progress).text)
        // Receive stays hidden while the circle, 2, is below the round of 5.
        assertEquals(View.GONE, view.findViewById<View>(R.id.btn_receive).visibility)
        // stops: no source equals the hidden names (DramaFeedFragment.kt:280, 283) and the detail's drama is overwritten under the hidden key (:806, 807)
        assertTrue(fragment.childFragmentManager.fragments.isEmpty())
        // The slide-guide flag is set once the feed has shown.
        assertTrue(DramaPrefs.getDramaFeedSlideGuide())

        // Sets the watched episode to 3 before collecting, and the stored record keeps it.
        items[0].index = 3
        page.findViewById<View>(R.id.btn_collect).performClick()
        assertEquals(listOf(1L to 3), DramaPrefs.getDramaCollect().map { it.id to it.watchEpisode })
        assertEquals(listOf(1L), DramaConfig.collectList.map { it.id })
        // A second click un-collects, removing the drama from both the prefs and the config list.
        page.findViewById<View>(R.id.btn_collect).performClick()
        assertTrue(DramaPrefs.getDramaCollect().isEmpty() && DramaConfig.collectList.isEmpty())

        page.findViewById<View>(R.id.btn_to_detail).performClick()
        // The detail is started for a result, which the feed reads when it comes back.
        val detail = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DramaDetailActivity::class.java.name, detail.intent.component!!.className)
        assertEquals("", detail.intent.getStringExtra(""))
        DramaConfig.collectList.add(DramaRecordItem().apply { id = 1 })
        DramaConfig.setCurrentCircle(5)
        // The result carries episode 7, so the page then shows 7/20, the filled star for collected
        // id 1, and receive since circle 5 reaches the round of 5.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, Intent().putExtra("", 7))
        shadowOf(Looper.getMainLooper()).idle()
        val back = feed.getChildAt(0)
        assertEquals("7/20", back.findViewById<TextView>(R.id.btn_to_detail).text)
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(back.findViewById<ImageView>(R.id.btn_collect).drawable).createdFromResId)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btn_receive).visibility)

        activity.intent = Intent().putExtra("", 1) // a launch from the notification opens the wheel on the main thread
        // Two seconds let the delayed main-thread task open the LotteryDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(ShadowDialog.getLatestDialog() is LotteryDialog)
    }

    // a tube answer that comes after the feed has left is dropped
    @Test
    fun tubeAnswerAfterTheFeedLeftIsDropped() {
        // Loads a tube page from KsAdSDK with a default scene and params.
        val page = KsAdSDK.getLoadManager().loadTubePage(KsScene.Builder(0).build(), KSTubeParam.obtain())
        // The fragment was never attached, so the listener sees a feed that has left.
        val listener = DramaTubeLoadListener(DramaDetailItem(), page, DramaFeedFragment(false), FrameLayout(hostActivity()))
        // The test passes when onSuccess returns without throwing.
        listener.onSuccess(KSTubeResult(listOf(KSTubeChannelData(1))))
    }
}
