/*
 * Draws HorizontalProgressView and GradientHorizontalProgressView into a recording Canvas and
 * compares each drawn line as start x, end x, paint colour and gradient colours. Views inflated
 * from the dialogs take their colours from the layout, and views built in code use gray and
 * yellow, or yellow and red. In both views the track line is drawn first and the progress line
 * second.
 */
package com.obraren.game.commongamenew.drama.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import com.obraren.game.commongamenew.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HorizontalProgressViewTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Records each line as start x, end x, colour, and the shader's start and end colours. */
    private fun lines(view: View): List<List<Any?>> {
        val lines = mutableListOf<List<Any?>>()
        // In 208 × 8 bounds each line runs along y 4, half the height, from x 4 to 204, inset 4 px
        // at each end with an 8 px stroke.
        view.layout(0, 0, 208, 8)
        view.draw(object : Canvas() {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
                assertEquals(4f, startY); assertEquals(8f, paint.strokeWidth)
                // Reads the gradient's private mColorLongs by reflection and turns each value into
                // an ARGB int; the result is null when the paint has no shader.
                val colors = (paint.shader as LinearGradient?)?.let { s ->
                    (LinearGradient::class.java.getDeclaredField("mColorLongs").apply { isAccessible = true }.get(s) as LongArray).map { Color.toArgb(it) }
                }
                lines += listOf(startX, stopX, paint.color, colors)
            }
        })
        return lines
    }

    @Test
    fun drawsTrackAndProgressInTheLayoutsColours() {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_lottery_cash_reward, null)
        val view = root.findViewById<HorizontalProgressView>(R.id.loading_progress)
        // At zero progress only the track line is drawn.
        assertEquals(listOf(listOf(4f, 204f, 0xFFE0E0E0.toInt(), null)), lines(view))
        view.setProgress(0.5f)
        // Index 1 is the progress line; at 0.5 it ends at 4 + 0.5 × (204 − 4) = 104.
        assertEquals(listOf(4f, 104f, 0xFFFF5722.toInt(), null), lines(view)[1])
        val plain = HorizontalProgressView(context).apply { setProgress(1f) }
        // At full progress the progress line reaches 204, the same as the track.
        assertEquals(listOf(listOf(4f, 204f, Color.GRAY, null), listOf(4f, 204f, Color.YELLOW, null)), lines(plain))
    }

    @Test
    fun gradientViewDrawsItsStartToEndGradient() {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_withdraw_success, null)
        val view = root.findViewById<GradientHorizontalProgressView>(R.id.loading_progress)
        view.setProgress(0.25f)
        val gradient = listOf(0xFFFFC107.toInt(), 0xFFFF5722.toInt())
        // At 0.25 the progress line ends at 4 + 0.25 × 200 = 54; its paint colour equals the
        // track's, but its shader carries the two gradient colours.
        assertEquals(listOf(listOf(4f, 204f, 0xFFE0E0E0.toInt(), null), listOf(4f, 54f, 0xFFE0E0E0.toInt(), gradient)), lines(view))
        // Element [1][3] is the progress line's gradient colours.
        assertEquals(listOf(Color.YELLOW, Color.RED), lines(GradientHorizontalProgressView(context).apply { setProgress(0.5f) })[1][3])
    }
}
