/*
 * Draws a horizontal rounded bar: a full-width track color, then a solid progress color over a
 * length that follows progress. Both colors can be set by XML attributes, with gray and yellow as
 * defaults. onDraw uses the view height as stroke width with round caps, and setProgress stores
 * the value and redraws.
 */
package com.obraren.game.commongamenew.drama.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.obraren.game.commongamenew.R

public class HorizontalProgressView : View {
    private var progress = 0f // 设置进度 (0 ~ 1)
    private val paint = Paint()
    private var trackColor: Int = Color.GRAY
    private var progressColor: Int = Color.YELLOW

    constructor(context: Context) : super(context) {
        initAttributes(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initAttributes(context, attributeSet)
    }

    private fun initAttributes(context: Context, attributeSet: AttributeSet?) {
        attributeSet ?.apply {
            // Only attributes present in XML are visited through getIndex, so unset colors keep
            // their defaults. The array is recycled after reading.
            val array = context.obtainStyledAttributes(this, R.styleable.HorizontalProgressView)
            for (i in 0 until array.indexCount) {
                when (val index = array.getIndex(i)) {
                    R.styleable.HorizontalProgressView_progressBackgroundColor -> {
                        trackColor = array.getColor(index, Color.GRAY)
                    }

                    R.styleable.HorizontalProgressView_progressColor -> {
                        progressColor = array.getColor(index, Color.YELLOW)
                    }
                }
            }

            array.recycle()
        }

        // 初始化画笔
        paint.isAntiAlias = true
        paint.isDither = true
        // Stroke style with round caps makes each drawLine a pill whose thickness is the view
        // height, set at draw time.
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val width = width.toFloat()
        // Lines are inset by height/2 at both ends because round caps extend that far. Example:
        // width 200 and height 10 give a track from x 5 to 195.
        val height = height.toFloat()

        // 设置线条宽度和绘制属性
        paint.strokeWidth = height

        // 绘制底部轨道线条
        paint.color = trackColor
        canvas?.drawLine(height / 2, height / 2, width - height / 2, height / 2, paint)

        // 设置进度条的线条颜色
        paint.color = progressColor
        // Only a positive progress draws the colored part. Its length is the track length (width -
        // height) times progress, so progress 1 reaches the track's end, e.g. 0.4 on a 200x10 view
        // ends at 190*0.4 + 5 = 81.
        if (progress > 0) {
            // 计算进度画线的长度
            val progressWidth = (width - height) * progress
            canvas?.drawLine(
                height / 2,
                height / 2,
                progressWidth + height / 2,
                height / 2,
                paint
            )
        }
    }

    // 设置进度
    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate() // 重新绘制
    }
}
