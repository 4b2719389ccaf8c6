/*
 * Shows a task reward amount along with the current money and, while it is still below the target,
 * the amount left to reach it; both come from FeatureConfig and are divided by its rate. Close and
 * continue both dismiss, run the inherited negative or positive runnable, then log a click, and
 * showing the dialog is logged too.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import unnamed.DramaTracker
import unnamed.FeatureConfig
import unnamed.MoneyFormatter

/**
 * 任务奖励弹窗
 */
class TaskRewardDialog(val activity: Activity, val money: String) : BaseDialog(activity, R.layout.dialog_earn_task_reward, false) {

    override fun initView() {
        setDimAmount(0.9f)
        val tvMoney = findViewById<TextView>(R.id.tv_money)
        val tvMoneyRemain = findViewById<TextView>(R.id.tv_money_remain)
        val tvWithdrawRemain = findViewById<TextView>(R.id.tv_withdraw_remain)
        val spanText = SpannableString("+$money")
        // The sign gets 1.5701008x, the characters from index 1 up to but not including the last
        // get 2.0476375x, and the last character is unscaled; in "+1.25" the larger factor covers
        // "1.2".
        spanText.setSpan(RelativeSizeSpan(2.0476375f), 1, spanText.length - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spanText.setSpan(RelativeSizeSpan(1.5701008f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tvMoney?.text = spanText
        tvMoneyRemain?.text = StringDecoder.decode("") + MoneyFormatter.format(
            FeatureConfig.getCurrentMoney().toDouble() / FeatureConfig.getRate(), 2) + ""
        // At or above the target the remaining line is hidden; otherwise target 3000, current 1500
        // and rate 10000 show 0.15, computed in doubles so the fraction survives.
        if (FeatureConfig.getCurrentMoney() >= FeatureConfig.getTargetMoney()) {
            tvWithdrawRemain?.visibility = View.GONE
        } else {
            tvWithdrawRemain?.text = StringDecoder.decode("") +
                        MoneyFormatter.format(
                            (FeatureConfig.getTargetMoney().toDouble() - FeatureConfig.getCurrentMoney()) / FeatureConfig.getRate(), 2) +
                        StringDecoder.decode("")
        }

        val close = findViewById<View>(R.id.btn_close)
        val receive = findViewById<View>(R.id.btn_continue)
        close?.setOnClickListener {
            dismiss()
            mNegativeListener?.run()
            DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
        }
        receive?.setOnClickListener {
            dismiss()
            mPositiveListener?.run()
            DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
        }
        DramaTracker.trackTitleOnly(StringDecoder.decode(""))
    }
}
