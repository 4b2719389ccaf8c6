/*
 * Shows a wheel reward amount and two actions: the video button runs the inherited positive
 * runnable, and the underlined get button, whose text includes the reward, runs the negative one.
 * Both handlers log a click and neither dismisses the dialog itself, and showing the dialog is
 * logged once in initView.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import unnamed.DramaTracker

/**
 * 大转盘奖励弹窗
 */
class TurnRewardDialog(val activity: Activity, val rewardMoney: String, val highMoney: String) : BaseDialog(activity, R.layout.dialog_turn_reward, false) {
    /**
     * These are bound in initView with non-null assertions, so a layout lacking these ids fails
     * there.
     */
    private lateinit var mTvTips: TextView
    private lateinit var mTvMoney: TextView
    private lateinit var mBtnGet: TextView

    override fun initView() {
        setDimAmount(0.9f)
        mTvTips = findViewById<TextView>(R.id.tv_tips)!!
        mTvMoney = findViewById<TextView>(R.id.tv_money)!!
        mBtnGet = findViewById<TextView>(R.id.btn_get)!!

        mTvTips.text = StringDecoder.decode("")
        val spanText = SpannableString("+$rewardMoney")
        // The scaling matches the sign-in dialog: every character of "+" plus the reward except
        // the last grows 1.8x.
        spanText.setSpan(RelativeSizeSpan(1.8f), 0, spanText.length - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        mTvMoney.text = spanText

        val spanBtn = SpannableString(StringDecoder.decode("") + rewardMoney + "")
        spanBtn.setSpan(UnderlineSpan(), 0, spanBtn.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        mBtnGet.text = spanBtn
        findViewById<View>(R.id.btn_video)?.setOnClickListener {
            mPositiveListener?.run()
            DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
        }
        mBtnGet.setOnClickListener {
            mNegativeListener?.run()
            DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
        }
        DramaTracker.trackTitleOnly(StringDecoder.decode(""))
    }
}
