/*
 * Fills DramaConfig's tab-to-dramas map, types queries into the search box and fires the IME
 * search action. The local helper search drains the looper and returns the titles of the laid-out
 * result rows. The map is static state, so clear empties it after the test to keep other tests
 * unaffected.
 */
package com.obraren.game.commongamenew.drama.activity

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.data.DramaRecordItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.DramaConfig

@RunWith(RobolectricTestRunner::class)
class DramaSearchActivityTest {

    @After
    fun clear() = DramaConfig.getDramaLists().clear()

    @Test
    fun searchFindsDramasOfAllTabsByTitleOnce() {
        val love = DramaBean().apply { id = 1; title = "Love Story"; index = 3; total = 30 }
        // The drama love sits in both tabs, so a single Love Story in the results shows that
        // matches are de-duplicated across tabs.
        DramaConfig.getDramaLists().apply {
            clear()
            put("Hot", listOf(love, DramaBean().apply { id = 2; title = "War" }))
            put("New", listOf(love, DramaBean().apply { id = 3; title = "First Love" }))
        }
        val activity = Robolectric.buildActivity(DramaSearchActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.et_search)
        val results = activity.findViewById<RecyclerView>(R.id.rcy_drama_search)
        fun search(text: String): List<CharSequence> {
            input.setText(text)
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            shadowOf(Looper.getMainLooper()).idle()
            return (0 until results.childCount).map { results.getChildAt(it).findViewById<TextView>(R.id.tv_title).text }
        }
        // Surrounding spaces are trimmed and matching is by substring: Love Story and First Love
        // match, War does not, and love appears only once.
        assertEquals(listOf("Love Story", "First Love"), search(" Love "))
        assertEquals(emptyList<CharSequence>(), search("Comedy"))
        // An empty query lists nothing rather than every drama.
        assertEquals(emptyList<CharSequence>(), search(""))
        assertEquals(listOf("Love Story"), search("Story"))
        results.getChildAt(0).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DramaDetailActivity::class.java.name, detail.component!!.className)
        // Tapping a result opens DramaDetailActivity with a DramaRecordItem whose watchEpisode is
        // the drama's index, 3.
        assertEquals(3, (detail.getSerializableExtra("") as DramaRecordItem).watchEpisode)
        activity.findViewById<View>(R.id.btn_back).performClick()
        assertEquals(true, activity.isFinishing)
    }
}
