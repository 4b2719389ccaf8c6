/*
 * Inflates fragment_earn, takes its first child as a DramaNestedScrollView and counts
 * onScrollStopped calls through its listener. The root is laid out 400 × 100 so the content can
 * scroll. A drag upward must scroll the view, and lifting the finger must add exactly one stop.
 */
package com.obraren.game.commongamenew.drama.widget

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.obraren.game.commongamenew.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DramaNestedScrollViewTest {

    @Test
    fun scrollsTheEarnPageAndReportsWhenTheDragStops() {
        val root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_earn, null) as ViewGroup
        val view = root.getChildAt(0) as DramaNestedScrollView
        var stops = 0
        view.setScrollListener(object : DramaNestedScrollView.ScrollStateChangeListener {
            override fun onScrollStopped() { stops++ }
        })
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 400, 100)
        val t = SystemClock.uptimeMillis()
        // Every event shares down time t; dt sets each event's own time, and x stays at 200.
        fun touch(action: Int, y: Float, dt: Long) = view.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, 200f, y, 0))
        // The finger moves from y 90 to 10, 80 px upward, which scrolls the content so scrollY
        // becomes positive.
        touch(MotionEvent.ACTION_DOWN, 90f, 0); touch(MotionEvent.ACTION_MOVE, 60f, 200); touch(MotionEvent.ACTION_MOVE, 10f, 400)
        // Stops counted during the moves are set aside; only the one added by the up event is
        // checked.
        val before = stops
        assertTrue(view.scrollY > 0)
        // The up event comes 1600 ms after the last move at the same y, so no movement happens
        // between them.
        touch(MotionEvent.ACTION_UP, 10f, 2000)
        assertEquals(before + 1, stops)
    }
}
