/*
 * A FrameLayout that inflates layout_level_reward_fly at construction and adds it as its only
 * child. It has no behavior of its own beyond that.
 */
package com.obraren.game.commongamenew.drama.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.obraren.game.commongamenew.R

public class LevelRewardFlyView : FrameLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(
        context,
        attributeSet
    ) {
        initView()
    }

    /**
     * Inflated with a null root, so layout_* attributes on the layout's root are not applied and
     * the child gets FrameLayout's default params.
     */
    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_level_reward_fly, null)
        addView(view)
    }
}
