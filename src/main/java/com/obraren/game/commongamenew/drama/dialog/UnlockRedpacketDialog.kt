package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R

/**
 * 解锁剧集后的红包奖励弹窗
 */
class UnlockRedpacketDialog(val activity: Activity, val money: String) :
    BaseDialog(activity, R.layout.dialog_unlock_redpacket, false) {
    override fun initView() {
        setDimAmount(0.8f)
        findViewById<TextView>(R.id.tv_money)?.text = "+$money"
        findViewById<View>(R.id.btn_get)?.setOnClickListener {
            dismiss()
            mPositiveListener?.run()
        }
        findViewById<View>(R.id.btn_close)?.setOnClickListener {
            dismiss()
            mNegativeListener?.run()
        }
    }
}
