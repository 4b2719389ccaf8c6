/*
 * Shows a won red-packet amount with close and receive buttons that dismiss the dialog and run the
 * negative or positive listener.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R

/**
 * 抽奖红包奖励弹窗
 */
class LotteryRedRewardDialog(
    val activity: Activity,
    val money: String
) : BaseDialog(activity, R.layout.dialog_lottery_red_reward, false) {
    override fun initView() {
        val tvMoneyView = findViewById<TextView>(R.id.tv_money)
        val sp = SpannableString("+${money}")
        // Enlarges every character except the last by 1.8x, so for a money value of "5元" the text
        // "+5" is enlarged and "元" keeps normal size.
        sp.setSpan(RelativeSizeSpan(1.8f), 0, sp.length - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tvMoneyView?.text = sp

        val btnCloseView = findViewById<View>(R.id.btn_close)
        val btnReceiveView = findViewById<View>(R.id.btn_receive)

        btnCloseView?.setOnClickListener {
            dismiss()
            mNegativeListener?.run()
        }
        btnReceiveView?.setOnClickListener {
            dismiss()
            mPositiveListener?.run()
        }
    }
}
