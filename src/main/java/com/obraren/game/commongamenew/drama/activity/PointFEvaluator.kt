/*
 * Interpolates linearly between two PointF values for animators and returns a new point on each
 * call.
 */
package com.obraren.game.commongamenew.drama.activity

import android.animation.TypeEvaluator
import android.graphics.PointF

class PointFEvaluator : TypeEvaluator<PointF> {

    override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {

        // For example, start (0,0), end (10,20) and fraction 0.5 give (5,10); fractions outside
        // 0..1 extrapolate.
        val x = startValue.x + (endValue.x - startValue.x) * fraction
        val y = startValue.y + (endValue.y - startValue.y) * fraction

        return PointF(x, y)
    }
}
