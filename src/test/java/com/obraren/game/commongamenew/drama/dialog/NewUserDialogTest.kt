/*
 * Shows NewUserDialog over a plain activity, with three dramas in DramaConfig.recommendList, and
 * lets virtual time drive its countdown. The pager holds all three dramas as pages and starts on
 * the middle one. After a little over a second the countdown reads 4, and when it runs out the
 * dialog closes itself and starts DramaDetailActivity.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.activity.DramaDetailActivity
import com.obraren.game.commongamenew.drama.data.DramaBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.DramaConfig
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewUserDialogTest {
    // recommended dramas as pages (middle one current), 5 s countdown, then the detail opens (extras share the hidden key)
    @Test
    fun showsRecommendedDramasThenOpensDetail() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // recommendList is shared static state, so it is cleared before it is filled.
        DramaConfig.recommendList.clear()
        DramaConfig.recommendList.addAll((1..3).map { i -> DramaBean().apply { id = i.toLong(); title = "t$i" } })
        val dialog = NewUserDialog(activity)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val pager = dialog.findViewById<ViewPager2>(R.id.vp_drama)
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        val rv = pager.getChildAt(0) as RecyclerView
        // Titles are sorted before comparing because the order of the laid-out children need not
        // match page order.
        val shown = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(listOf("t1", "t2", "t3"), shown.sorted())
        // 1.1 s into the countdown the label reads 4, and a further 5 s takes it past its end.
        assertEquals("4", dialog.findViewById<TextView>(R.id.tv_count_down).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(dialog.isShowing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DramaDetailActivity::class.java.name, next.component!!.className)
        // Reading the shared key as a String shows that a String was the last value put under it.
        assertEquals("", next.getStringExtra(""))
    }
}
