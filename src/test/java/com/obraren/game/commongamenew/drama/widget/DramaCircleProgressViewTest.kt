/*
 * Inflates layout_turn_entry and measures it so the DramaCircleProgressView takes the 60 dp square
 * set in the layout. It then sets progress and draws into a recording Canvas. Drawing must stop
 * with a StringIndexOutOfBoundsException in drawCircleBackground before any circle is drawn.
 */
package com.obraren.game.commongamenew.drama.widget

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.obraren.game.commongamenew.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DramaCircleProgressViewTest {

    @Test
    fun measuresFromTheLayoutAndStopsDrawingAtTheHiddenBackgroundColour() {
        val context = RuntimeEnvironment.getApplication()
        val parent = FrameLayout(context)
        LayoutInflater.from(context).inflate(R.layout.layout_turn_entry, parent, true)
        val view = parent.findViewById<DramaCircleProgressView>(R.id.circle_progress_view)
        // Converts 60 dp to pixels with the screen density; at density 2.0 this would be 120 px.
        val size = (60 * context.resources.displayMetrics.density).toInt()
        // UNSPECIFIED specs put no limit on the parent, so the child's size comes only from its
        // layout attributes.
        parent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        parent.layout(0, 0, parent.measuredWidth, parent.measuredHeight)
        assertEquals(size, view.width); assertEquals(size, view.height)
        view.setProgress(0.5f)
        val drawn = mutableListOf<String>()
        val e = assertThrows(StringIndexOutOfBoundsException::class.java) {
            // Only drawCircle is overridden, so only circle calls are recorded.
            view.draw(object : Canvas() {
                override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: android.graphics.Paint) { drawn += "circle" }
            })
        }
        val frame = e.stackTrace.first { it.className.startsWith("com.obraren") }
        assertEquals("DramaCircleProgressView.kt:40 drawCircleBackground", "${frame.fileName}:${frame.lineNumber} ${frame.methodName}")
        // The empty list shows the throw comes before the first drawCircle call.
        assertEquals(listOf<String>(), drawn)
    }
}
