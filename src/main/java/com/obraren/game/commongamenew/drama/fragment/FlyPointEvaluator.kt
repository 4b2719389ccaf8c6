/*
 * Interpolates linearly between two points, blending x and y separately so reward views move along
 * a straight line.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.animation.TypeEvaluator
import android.graphics.PointF

class FlyPointEvaluator : TypeEvaluator<PointF> {
    override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
        val x = startValue.x + (endValue.x - startValue.x) * fraction
        val y = startValue.y + (endValue.y - startValue.y) * fraction
        return PointF(x, y)
    }
}
