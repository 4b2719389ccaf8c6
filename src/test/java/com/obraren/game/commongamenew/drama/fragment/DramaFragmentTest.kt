/*
 * Tests the drama tab fragment: tabs built from DramaConfig's lists, one DramaListFragment per
 * tab, and clicks that open the detail, search and record screens and the withdraw and lottery
 * dialogs. The second test marks the user old and serves a fixed body from a local server, pumping
 * the looper until the history answer throws. host adds the fragment with commitNow and idles, so
 * its views exist before use.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonSyntaxException
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.activity.DramaDetailActivity
import com.obraren.game.commongamenew.drama.activity.DramaRecordActivity
import com.obraren.game.commongamenew.drama.activity.DramaSearchActivity
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.data.DramaRecordItem
import com.obraren.game.commongamenew.drama.dialog.LotteryDialog
import com.obraren.game.commongamenew.drama.dialog.WithdrawDialog
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.DramaConfig
import unnamed.DramaPrefs
import com.relax.game.utils.util.MmkvUtil
import unnamed.FeatureKeys
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DramaFragmentTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Every drama is at episode 2 of 9, which gives the 2/9 text.
     */
    private fun bean(id: Long, title: String) = DramaBean().apply { this.id = id; this.title = title; index = 2; total = 9 }
    private fun host(): DramaFragment = DramaFragment(false).also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun clear() = DramaConfig.getDramaLists().clear()

    @Test
    fun dramaTabShowsTabsAndListsAndOpensItsScreens() {
        DramaConfig.getDramaLists().apply { clear(); put("Hot", listOf(bean(1, "A"), bean(2, "B"))); put("New", listOf(bean(3, "C"))) }
        val fragment = host()
        val view = fragment.requireView()
        // Without the old-user flag the new-user red flag stays false, while the second test sets
        // that flag and sees true.
        assertFalse(DramaPrefs.getNewUserRed())
        val tabs = view.findViewById<TabLayout>(R.id.top_tab)
        assertEquals(listOf("Hot", "New"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val pages = fragment.childFragmentManager.fragments.filterIsInstance<DramaListFragment>().map { it.requireView() as RecyclerView }
        // At start only the first tab's list is filled: 2 items and 0.
        assertEquals(listOf(2, 0), pages.map { it.adapter!!.itemCount })
        tabs.getTabAt(1)!!.select()
        // Selecting the second tab fills its list with its one drama.
        assertEquals(1, pages[1].adapter!!.itemCount)
        val list = pages[0]
        assertEquals("2/9", list.getChildAt(0).findViewById<TextView>(R.id.tv_episode).text)
        list.getChildAt(1).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DramaDetailActivity::class.java.name, detail.component!!.className)
        // Clicking the second item passes its record, titled B, to the detail.
        assertEquals("B", (detail.getSerializableExtra("") as DramaRecordItem).title)
        // History stays hidden when no history answer arrives.
        assertEquals(View.GONE, view.findViewById<View>(R.id.history_layout).visibility)

        view.findViewById<View>(R.id.btn_search).performClick()
        assertEquals(DramaSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        view.findViewById<View>(R.id.btn_drama_record).performClick()
        assertEquals(DramaRecordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        view.findViewById<View>(R.id.btn_withdraw).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is WithdrawDialog)
        view.findViewById<View>(R.id.tv_lottery_progress).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is LotteryDialog)
    }

    @Test
    fun historyAnswerStopsWhereItsHiddenKeysAreRead() {
        // With the old-user flag set, the fragment goes on to the history request whose answer is
        // checked below.
        MmkvUtil.getMmkv(activity).putBoolean(FeatureKeys.arkOldUser, true)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of 0 makes HttpServer use chunked encoding, so the body length need not be
        // given.
        server.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { b -> b.write("{\"\":200}".toByteArray()) } }
        server.start()
        // The base URL is global and is cleared in finally, so later tests never reach this
        // server.
        System.setProperty("relax.net.baseUrl", "http://127.0.0.1:${server.address.port}/")
        try {
            val fragment = DramaFragment(false)
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            var stop: Throwable? = null
            // Allows up to 100 rounds of 100 ms for the answer to come back and throw.
            for (i in 0 until 100) {
                stop = runCatching { shadowOf(Looper.getMainLooper()).idle() }.exceptionOrNull()
                if (stop != null) break else Thread.sleep(100)
            }
            assertTrue(DramaPrefs.getNewUserRed())
            // Gson rejects the answer, and the first app frame pins where that happens.
            assertTrue(stop is JsonSyntaxException)
            val frame = stop!!.stackTrace.first { it.className.startsWith("com.obraren") }
            assertEquals("DramaFragment.kt:440", "${frame.fileName}:${frame.lineNumber}")
            // History stays hidden after the failed parse.
            assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.history_layout).visibility)
        } finally {
            System.clearProperty("relax.net.baseUrl")
            server.stop(0)
        }
    }
}
