/*
 * Shows a level-growth row: two text views with the current and total counts, and a
 * GradientHorizontalProgressView filled by their ratio. init inflates the layout into this
 * ConstraintLayout and looks up the three children. setProgress stores both counts, updates the
 * texts, logs the ratio through EventLogger and passes a ratio clamped to 0..1 to the bar.
 */
package com.obraren.game.commongamenew.drama.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.leiting

import unnamed.EventLogger

/**
 * 短剧等级成长中的进度条
 */
public class LevelUpgradeProgressBar : ConstraintLayout {
    private var mProgress = 0f // 记录进度
    private lateinit var currentLevel: TextView
    private lateinit var totalLevel: TextView
    private var current = 0
    private var total = 0
    private lateinit var progressBar: GradientHorizontalProgressView

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init(context, attributeSet)
    }

    private fun init(context: Context, attributeSet: AttributeSet?) {
        // attachToRoot is true, so the returned view is this layout itself and the lookups search
        // its children.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_custom_level_progress, this, true)
        currentLevel = view.findViewById(R.id.current_level)
        totalLevel = view.findViewById(R.id.total_level)
        progressBar = view.findViewById(R.id.progress)
    }

    public fun setProgress(current: Int, total: Int) {
        this.current = current
        this.total = total
        mProgress = current.toFloat() / total
        currentLevel.text = current.toString()
        totalLevel.text = total.toString()
        // The logged value is the raw, unclamped ratio, under an event name from leiting.huren.
        EventLogger.log(leiting.huren(""),
            (current * 1.0f / total).toString()
        )
        // The ratio is clamped to 0..1 before it reaches the bar. Examples: 12/10 = 1.2 becomes 1,
        // -1/10 becomes 0, and 3/10 stays 0.3.
        val realProgress = (current * 1.0f / total).let {
            if (it >= 1f) 1f else it
        }.let {
            if (it <= 0) 0f else it
        }
        progressBar.setProgress(realProgress)
    }
}
