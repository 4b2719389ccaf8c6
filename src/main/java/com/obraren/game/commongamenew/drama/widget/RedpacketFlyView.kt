/*
 * Wraps layout_redpacket_fly in a FrameLayout and passes text to its tv_money label through
 * setText, so callers can show an amount without reaching into the inner layout.
 */
package com.obraren.game.commongamenew.drama.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.obraren.game.commongamenew.R

/** 转盘奖励飞行红包球，显示金额 */
class RedpacketFlyView : FrameLayout {
    private lateinit var mTvMoney: TextView

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView()
    }

    private fun initView() {
        addView(LayoutInflater.from(context).inflate(R.layout.layout_redpacket_fly, this, false))
        // The lookup has to come after addView, because findViewById only searches children
        // already attached to this view.
        mTvMoney = findViewById(R.id.tv_money)
    }

    fun setText(text: String) {
        mTvMoney.text = text
    }
}
