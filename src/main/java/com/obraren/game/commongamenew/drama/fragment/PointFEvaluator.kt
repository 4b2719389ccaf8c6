package com.obraren.game.commongamenew.drama.fragment

import android.animation.TypeEvaluator
import android.graphics.PointF

/**
 * PointF 类型的 TypeEvaluator，根据给定的百分比值在两个点之间进行线性插值。
 */
class PointFEvaluator : TypeEvaluator<PointF> {
    override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
        // 计算 x 坐标
        val x = startValue.x + fraction * (endValue.x - startValue.x)
        // 计算 y 坐标
        val y = startValue.y + fraction * (endValue.y - startValue.y)

        // 返回一个新的 PointF 对象，表示两点之间的插值位置
        return PointF(x, y)
    }
}
