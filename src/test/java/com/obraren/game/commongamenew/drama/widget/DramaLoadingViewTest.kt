/*
 * Inflates dialog_ad_loading and reads DramaLoadingView's private animatorSet by reflection.
 * startAnimation must make a hidden view visible and run one ObjectAnimator per point, each
 * delayed 500 ms more than the one before. A second start replaces the set and stops the old one,
 * and stopAnimation hides the view and stops the current set.
 */
package com.obraren.game.commongamenew.drama.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import com.obraren.game.commongamenew.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DramaLoadingViewTest {

    @Test
    fun startsFourPointAnimatorsOnHiddenPropertiesAndStops() {
        val root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dialog_ad_loading, null)
        val view = root.findViewById<DramaLoadingView>(R.id.loading_view)
        val points = listOf(R.id.iv_point1, R.id.iv_point2, R.id.iv_point3, R.id.iv_point4).map { view.findViewById<View>(it) }
        // There is no accessor for animatorSet; each start stores a new set, so the field is read
        // again after every call.
        val field = DramaLoadingView::class.java.getDeclaredField("animatorSet").apply { isAccessible = true }
        view.visibility = View.GONE
        view.startAnimation()
        val set = field.get(view) as AnimatorSet
        assertEquals(View.VISIBLE, view.visibility); assertTrue(set.isRunning)
        val animators = set.childAnimations.map { it as ObjectAnimator }
        assertEquals(points, animators.map { it.target })
        // Point n starts n × 500 ms after the first, so the fourth starts at 1500 ms.
        assertEquals(listOf(0L, 500L, 1000L, 1500L), animators.map { it.startDelay })
        // The first animator carries two property holders; their names are asserted exactly as
        // stored.
        assertEquals(listOf("", ""), animators[0].values.map { it.propertyName })
        // 1700 ms passes even the last delay of 1500 ms; by then the first point is at scale 1 and
        // alpha 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700))
        assertEquals(1f, points[0].scaleX); assertEquals(1f, points[0].alpha)
        view.startAnimation() // shown again: the old animators stop, four new ones run
        val again = field.get(view) as AnimatorSet
        assertFalse(set.isRunning); assertEquals(4, again.childAnimations.size)
        view.stopAnimation()
        assertEquals(View.GONE, view.visibility); assertFalse(again.isRunning)
    }
}
