/*
 * Draws a round badge in three layers: a filled circle, then a logo bitmap cropped and clipped to
 * that circle, then a stroked arc whose sweep follows a progress fraction. onDraw resets one
 * shared Paint and calls the three steps in that order, so each layer paints over the one before
 * and each step sets the paint fields it needs. The logo is composed on an offscreen bitmap that
 * is kept between frames and recreated only when the view size changes. setProgress stores the
 * fraction and invalidates, which makes the view redraw.
 */
package com.obraren.game.commongamenew.drama.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.relax.game.utils.util.DensityUtil
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.leiting

public class DramaCircleProgressView : View {
    private lateinit var paint: Paint
    private var progress = 0f // 圆圈进度，0-1 之间
    private lateinit var logoBitmap: Bitmap
    /**
     * Offscreen ARGB bitmap the size of the view, reused across onDraw calls so a new one is not
     * allocated every frame.
     */
    private var maskedBitmap: Bitmap? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView()
    }

    private fun initView() {
        paint = Paint()
        // Decoded once at construction, so every draw reuses the same logo bitmap.
        logoBitmap =
            BitmapFactory.decodeResource(resources, R.mipmap.img_drama_redpacket_logo)
    }

    private fun drawCircleBackground(canvas: Canvas, width: Int, height: Int) {
        paint.color = Color.parseColor(leiting.huren(""))
        canvas.drawCircle(width/2f, height/2f, width/2f, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The reset is needed because drawProgressArc leaves the paint in STROKE style with a
        // stroke width; without it, the next frame's background circle would be drawn as a ring
        // instead of a filled disc.
        paint.reset()
        // 绘制抗锯齿
        paint.isAntiAlias = true
        paint.isDither = true

        // 绘制圆圈背景
        drawCircleBackground(canvas, width, height)

        // 绘制logo
        drawLogo(canvas, width, height)

        // 绘制进度
        drawProgressArc(canvas, width, height)
    }

    private fun drawProgressArc(canvas: Canvas, width: Int, height: Int) {
        paint.color = Color.parseColor(leiting.huren(""))
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        val strokeWidth = DensityUtil.dp2px(context, 3).toFloat()
        paint.strokeWidth = strokeWidth
        // The arc's rect is inset by half the stroke width, so the outer edge of the stroke
        // touches the view bounds instead of being cut off.
        val halfStroke = strokeWidth / 2
        val rect = RectF(
            halfStroke,
            halfStroke,
            width - halfStroke,
            height - halfStroke
        )

        val sweepAngle = 360 * progress
        // A start of -90 degrees is 12 o'clock and the sweep runs clockwise, e.g. progress 0.25
        // gives sweepAngle 90 and ends at 3 o'clock.
        canvas.drawArc(rect, -90f, sweepAngle, false, paint)
    }

    private fun drawLogo(canvas: Canvas, width: Int, height: Int) {
        val bitmapWidth = logoBitmap.width
        val bitmapHeight = logoBitmap.height
        val margin = DensityUtil.dp2px(context, 9)
        val top = DensityUtil.dp2px(context, 10)
        // 计算原图按目标宽度缩放后的显示宽高
        val desWidth = width - margin * 2
        // Integer math. Example: width 200, a 300x450 logo, and margin/top of 27/30 px gives
        // desWidth 146 and desHeight 146*450/300 = 219. Then actualHeight = 450*170/219 = 349, so
        // the top 349 rows of the logo fill the 146x170 target with its aspect ratio kept.
        val desHeight = desWidth * bitmapHeight / bitmapWidth
        // 按照logo原图比例计算出原图需要截取的高度
        val actualHeight = bitmapHeight * (height - top) / desHeight
        // 原图中被截取的区域 (用于裁切图片)
        val srcR = Rect(0, 0, bitmapWidth, actualHeight)
        // 表示绘制的目标的宽高
        val dstR = Rect(margin, top, width - margin, height)
        // On the first draw maskedBitmap is null, so both sides compare null with an Int and the
        // bitmap gets created. After that it is replaced only when width or height changes.
        if (maskedBitmap?.width != width || maskedBitmap?.height != height) {
            // 首次绘制或尺寸改变时创建离屏位图
            maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }

        val maskedBitmapCanvas = Canvas(maskedBitmap!!)
        val path = Path()
        // 在画布上裁出圆形 Path 区域
        path.addCircle(width / 2f, height / 2f, width / 2f, Path.Direction.CW)
        // A new Canvas and Path are built on every call, so the circular clip applies only to this
        // draw of the offscreen bitmap.
        maskedBitmapCanvas.clipPath(path)

        // 将原图绘制到带有 Path 区域的画布上
        maskedBitmapCanvas.drawBitmap(logoBitmap, srcR, dstR, null)

        canvas.drawBitmap(maskedBitmap!!, 0f, 0f, null)
    }

    // 设置进度
    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate() // 重新绘制
    }
}
