/*
 * Inflates layout_red_reward_fly and adds it as the only child from either constructor, so the
 * view shows the same content whether it is built in code or from XML.
 */
package com.obraren.game.commongamenew.drama.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.obraren.game.commongamenew.R

/** 奖励动画中飞向余额的红包 */
class RedRewardFlyView : FrameLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView()
    }

    private fun initView() {
        addView(LayoutInflater.from(context).inflate(R.layout.layout_red_reward_fly, this, false))
    }
}
