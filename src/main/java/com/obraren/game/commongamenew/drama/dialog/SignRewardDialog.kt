/*
 * Shows a sign-in reward with the sign count and the money amount, and logs that the dialog was
 * shown. Close and receive map to the negative and positive runnables inherited from BaseDialog;
 * each handler dismisses first and logs a click afterwards.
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

/**
 * 签到弹窗
 */
class SignRewardDialog(val activity: Activity, val signCount: Int, val money: String) : BaseDialog(activity, R.layout.dialog_sign_reward, false) {

    override fun initView() {
        val tvSignCount = findViewById<TextView>(R.id.tv_sign_count)
        val tvMoney = findViewById<TextView>(R.id.tv_money)
        tvSignCount?.text = StringDecoder.decode("") + signCount + StringDecoder.decode("")
        val spanText = SpannableString("+$money")
        // Every character except the last is enlarged 1.8x, so money "0.3" gives "+0.3" with "+0."
        // scaled and "3" left at normal size.
        spanText.setSpan(RelativeSizeSpan(1.8f), 0, spanText.length - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tvMoney?.text = spanText

        val close = findViewById<View>(R.id.btn_close)
        val receive = findViewById<View>(R.id.btn_receive)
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
        // This is recorded on every initView run, separately from the button click events.
        DramaTracker.trackTitleOnly(StringDecoder.decode(""))
    }
}
