package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import com.obraren.game.commongamenew.R

/**
 * 上下滑动切换引导，点击任意处关闭
 */
class DialogSlideGuide(val activity: Activity) : BaseDialog(activity, R.layout.dialog_slide_guide, true) {
    override fun initView() {
        setDimAmount(0.8f)
        findViewById<View>(R.id.layout_guide)?.setOnClickListener { dismiss() }
    }
}
