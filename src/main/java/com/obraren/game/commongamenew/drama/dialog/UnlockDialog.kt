package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import com.obraren.game.commongamenew.R

/**
 * 解锁剧集弹窗：看视频解锁 / 关闭
 */
class UnlockDialog(val activity: Activity) : BaseDialog(activity, R.layout.dialog_unlock, false) {
    override fun initView() {
        setDimAmount(0.8f)
        findViewById<View>(R.id.btn_unlock)?.setOnClickListener { mPositiveListener?.run() }
        findViewById<View>(R.id.btn_close)?.setOnClickListener { mNegativeListener?.run() }
    }
}
