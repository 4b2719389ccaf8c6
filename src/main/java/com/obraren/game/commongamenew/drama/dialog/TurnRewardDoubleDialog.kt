package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R

/**
 * 转盘翻倍奖励到账弹窗
 */
class TurnRewardDoubleDialog(val activity: Activity, val rewardMoney: String) :
    BaseDialog(activity, R.layout.dialog_turn_reward_double, false) {
    override fun initView() {
        setDimAmount(0.9f)
        findViewById<TextView>(R.id.tv_money)?.text = "+$rewardMoney"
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
