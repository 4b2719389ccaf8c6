/*
 * Shows a tips dialog whose text embeds remainTimes, enlarged and recoloured, and reports the
 * dialog view and each button click to DramaTracker. The confirm button only runs
 * mPositiveListener and leaves dismissal to it, while the close button dismisses first and then
 * runs mNegativeListener.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import unnamed.DramaTracker

class LotteryTipsDialog(
    val activity: Activity,
    val remainTimes: Int
) : BaseDialog(activity, R.layout.dialog_lottery_tips, false) {

    override fun initView() {
        val tvAdRemain: TextView? = findViewById(R.id.tv_ad_remain)
        // Both spans below use fixed offsets from index 2 to 9 characters before the end. They
        // cover exactly the number only while the decoded prefix is 2 characters long and the
        // suffix is 9.
        val spannableString = SpannableString(StringDecoder.decode("") + remainTimes + StringDecoder.decode(""))
        // 放大并高亮剩余次数
        spannableString.setSpan(
            RelativeSizeSpan(250f / 150f),
            2,
            spannableString.length - 9,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor(StringDecoder.decode(""))),
            2,
            spannableString.length - 9,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvAdRemain?.text = spannableString

        findViewById<View>(R.id.btn_ok)?.setOnClickListener {
            // This button does not dismiss the dialog, so a null listener leaves it open.
            mPositiveListener?.run()
            DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
        }
        findViewById<View>(R.id.btn_close)?.setOnClickListener {
            dismiss()
            mNegativeListener?.run()
            DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
        }
        DramaTracker.trackTitleOnly(StringDecoder.decode(""))
    }
}
