/*
 * Builds DramaIndexSelectAdapter over episodes 1 to 3, with 2 as the current episode and {1, 2} as
 * the set passed in. It binds one position at a time into a themed parent and reads the row's
 * text, text colour and lock visibility. Episodes outside the set show the lock, and the current
 * episode is red while the others are dark grey.
 */
package com.obraren.game.commongamenew.drama.adapter

import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.DramaIndexItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DramaIndexSelectAdapterTest {
    @Test
    fun marksTheCurrentEpisodeAndLocksTheOthers() {
        val adapter = DramaIndexSelectAdapter((1..3).map { DramaIndexItem(it) }.toMutableList(), 2, setOf(1, 2))
        // Wrapping the application in AppTheme lets the row layout's themed attributes resolve
        // when inflated outside an activity.
        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        // A fresh holder per call means each check reflects only onBindViewHolder for that
        // position.
        val shown = { pos: Int ->
            val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(pos)).also { adapter.onBindViewHolder(it, pos) }
            val tv = holder.getView<TextView>(R.id.tv_index)
            Triple(tv.text.toString(), tv.currentTextColor, holder.getView<View>(R.id.iv_lock).visibility)
        }
        assertEquals(Triple("2", Color.RED, View.GONE), shown(1))
        assertEquals(Triple("3", Color.DKGRAY, View.VISIBLE), shown(2))
        // After setCurIndex(3), episode 3 binds red and episode 2 binds dark grey.
        adapter.setCurIndex(3)
        assertEquals(Color.RED, shown(2).second)
        assertEquals(Color.DKGRAY, shown(1).second)
    }
}
