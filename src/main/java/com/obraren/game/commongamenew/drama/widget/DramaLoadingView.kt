/*
 * Shows four point views from an inflated layout and pulses them with staggered, looping
 * animations. startAnimation makes the view visible, cancels any running set and builds four
 * ObjectAnimators that share the same two PropertyValuesHolders. Each animator takes its two
 * properties from 1 to 0.1 over 2000 ms and restarts forever. Start delays of 0, 500, 1000 and
 * 1500 ms make the points fade one after another. stopAnimation hides the view and cancels the
 * set, and startAnimation can be called again because each call replaces the set.
 */
package com.obraren.game.commongamenew.drama.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.leiting

class DramaLoadingView : FrameLayout {
    /**
     * Replaced on every startAnimation call, so stopAnimation always cancels the most recently
     * built set.
     */
    private var animatorSet = AnimatorSet()
    private lateinit var point1: View
    private lateinit var point2: View
    private lateinit var point3: View
    private lateinit var point4: View

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet, style: Int) : super(
        context,
        attributeSet,
        style
    ) {
        initViews()
    }

    private fun initViews() {
        // Inflated with a null root and then added, so layout_* attributes on the layout's root
        // element are not applied.
        val view = LayoutInflater.from(context).inflate(R.layout.view_drama_loading, null)
        addView(view)

        // findViewById searches this FrameLayout's children, which include the view added just
        // above.
        point1 = findViewById(R.id.iv_point1)
        point2 = findViewById(R.id.iv_point2)
        point3 = findViewById(R.id.iv_point3)
        point4 = findViewById(R.id.iv_point4)
    }

    public fun startAnimation() {
        this.visibility = VISIBLE
        // The old set is cancelled before it is replaced, so a second call does not leave the
        // earlier infinite animators running.
        animatorSet.cancel()
        animatorSet = AnimatorSet()
        // Both holders take their property names from leiting.huren and run from 1 to 0.1. One
        // holder pair is shared by all four animators.
        val firstHolder = PropertyValuesHolder.ofFloat(leiting.huren(""), 1f, 0.1f)
        val secondHolder = PropertyValuesHolder.ofFloat(leiting.huren(""), 1f, 0.1f)
        val animator1 = ObjectAnimator.ofPropertyValuesHolder(
            point1,
            firstHolder,
            secondHolder
        )
        animator1.duration = 2000L
        animator1.interpolator = LinearInterpolator()
        animator1.repeatMode = ObjectAnimator.RESTART
        animator1.repeatCount = ObjectAnimator.INFINITE
        animator1.start()

        val animator2 = ObjectAnimator.ofPropertyValuesHolder(
            point2,
            firstHolder,
            secondHolder
        )
        animator2.duration = 2000L
        animator2.interpolator = LinearInterpolator()
        animator2.repeatMode = ObjectAnimator.RESTART
        animator2.repeatCount = ObjectAnimator.INFINITE
        // The delays only offset the first cycle. After that each animator repeats every 2000 ms,
        // so the points keep 500 ms gaps between them.
        animator2.startDelay = 500L

        val animator3 = ObjectAnimator.ofPropertyValuesHolder(
            point3,
            firstHolder,
            secondHolder
        )
        animator3.duration = 2000L
        animator3.interpolator = LinearInterpolator()
        animator3.repeatMode = ObjectAnimator.RESTART
        animator3.repeatCount = ObjectAnimator.INFINITE
        animator3.startDelay = 1000L

        val animator4 = ObjectAnimator.ofPropertyValuesHolder(
            point4,
            firstHolder,
            secondHolder
        )
        animator4.duration = 2000L
        animator4.interpolator = LinearInterpolator()
        animator4.repeatMode = ObjectAnimator.RESTART
        animator4.repeatCount = ObjectAnimator.INFINITE
        animator4.startDelay = 1500L

        // playTogether starts all four at the same moment, so the stagger comes only from each
        // animator's startDelay.
        animatorSet.playTogether(listOf(animator1, animator2, animator3, animator4))
        animatorSet.start()
    }

    fun stopAnimation() {
        this.visibility = GONE
        // Listeners are removed before cancel, so none of them receives the cancel or end
        // callbacks this stop triggers.
        animatorSet.removeAllListeners()
        animatorSet.cancel()
    }
}
