/*
 * Draws a horizontal rounded bar: a full-width track in one color, then a filled part whose length
 * follows progress and whose color runs from a start color to an end color. The colors come from
 * XML attributes, with gray, yellow and red as defaults, and initAttributes also sets up the
 * shared paint once. onDraw uses the view height as the stroke width with round caps. setProgress
 * stores a new value and redraws.
 */
package com.obraren.game.commongamenew.drama.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import com.obraren.game.commongamenew.R

public class GradientHorizontalProgressView : View {
    private var progress = 0f
    private val paint = Paint()
    private var trackColor: Int = Color.GRAY
    private var gradientStartColor: Int = Color.YELLOW
    private var gradientEndColor: Int = Color.RED

    constructor(context: Context) : super(context) {
        initAttributes(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initAttributes(context, attributeSet)
    }

    private fun initAttributes(context: Context, attributeSet: AttributeSet?) {
        attributeSet?.apply {
            val array = context.obtainStyledAttributes(
                this,
                R.styleable.GradientHorizontalProgressView
            )
            // Looping over indexCount with getIndex visits only the attributes actually set in
            // XML, so any unset color keeps its field default.
            for (i in 0 until array.indexCount) {
                when (val index = array.getIndex(i)) {
                    R.styleable.GradientHorizontalProgressView_progressBackgroundColor -> {
                        trackColor = array.getColor(index, Color.GRAY)
                    }

                    R.styleable.GradientHorizontalProgressView_progressEndColor -> {
                        gradientEndColor = array.getColor(index, Color.RED)
                    }

                    R.styleable.GradientHorizontalProgressView_progressStartColor -> {
                        gradientStartColor = array.getColor(index, Color.YELLOW)
                    }
                }
            }
            // The TypedArray is recycled right after its values are copied out.
            array.recycle()
        }

        // 初始化画笔
        paint.isAntiAlias = true
        paint.isDither = true
        paint.style = Paint.Style.STROKE
        // STROKE style with ROUND caps turns each drawLine into a pill shape, and its thickness is
        // set to the view height at draw time.
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // With round caps each end extends height/2 past the line's end point, so lines run from
        // height/2 to width - height/2 to stay inside the view. Example: width 300 and height 20
        // give a track from x 10 to 290. Progress 0.5 gives progressWidth (300-20)*0.5 = 140, so
        // the fill ends at x 150.
        val width = width.toFloat()
        val height = height.toFloat()

        // 设置线条宽度和绘制属性
        paint.strokeWidth = height

        // 绘制底部轨道线条
        paint.color = trackColor // 浅色部分
        // The shader must be cleared because the previous frame left the gradient on the paint,
        // and a shader overrides paint.color.
        paint.shader = null // 不需要渐变
        canvas?.drawLine(height / 2, height / 2, width - height / 2, height / 2, paint)

        // 计算渐变进度的长度
        val progressWidth = (width - height) * progress

        // 设置渐变色
        val gradient = LinearGradient(
            0f, 0f, progressWidth, 0f,
            gradientStartColor, // 渐变起始颜色
            gradientEndColor,   // 渐变结尾颜色
            Shader.TileMode.CLAMP
        )
        // The gradient spans x 0 to progressWidth, so the end color sits at the tip of the filled
        // part for any progress. CLAMP holds the end color over the cap beyond it.
        paint.shader = gradient // 设置渐变

        // 绘制渐变部分 (没有进度时不画)
        if (progress > 0) canvas?.drawLine(
            height / 2,
            height / 2,
            progressWidth + height / 2,
            height / 2,
            paint
        )
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate() // 重新绘制
    }
}
