/*
 * Seeds two watch-history records and opens DramaRecordActivity. It checks that each row shows
 * watched over total episodes, and that tapping a row starts an activity whose DramaRecordItem
 * index equals the watched episode. It also checks that a record added while the screen is open is
 * listed after pause and resume.
 */
package com.obraren.game.commongamenew.drama.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.DramaRecordItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.DramaPrefs

@RunWith(RobolectricTestRunner::class)
class DramaRecordActivityTest {

    @Test
    fun recordsListTheWatchHistoryAndResumeAtTheWatchedEpisode() {
        DramaPrefs.addDramaHistory(DramaRecordItem().apply { id = 1; title = "A"; total = 10; watchEpisode = 4 })
        DramaPrefs.addDramaHistory(DramaRecordItem().apply { id = 2; title = "B"; total = 8; watchEpisode = 2 })
        val controller = Robolectric.buildActivity(DramaRecordActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.rcy_drama_record)
        assertEquals(2, list.childCount)
        // The first row is drama A, with 4 of 10 episodes watched, shown as 4/10.
        assertEquals("4/10", list.getChildAt(0).findViewById<TextView>(R.id.tv_episode).text)
        list.getChildAt(0).performClick()
        // The started intent carries the tapped record under the shared extra key, with index set
        // from watchEpisode.
        val item = shadowOf(controller.get()).nextStartedActivity.getSerializableExtra("") as DramaRecordItem
        assertEquals(4, item.index)
        DramaPrefs.addDramaHistory(DramaRecordItem().apply { id = 3; title = "C"; watchEpisode = 1 })
        // History is read again on resume, so three items means the record added while the screen
        // was open is now listed.
        controller.pause().resume()
        assertEquals(3, list.adapter!!.itemCount)
    }
}
