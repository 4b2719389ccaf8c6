/*
 * Shows a WeChat login consent dialog with the app name, a privacy line that has two clickable
 * ranges opening the agreement and policy pages, a close button and a login button. Close
 * dismisses the dialog and runs the negative listener. Login dismisses it and runs the positive
 * listener only when the checkbox is ticked; otherwise a toast appears and the dialog stays open.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import com.xm.ark.support.functions.FunctionEntrance
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder

/**
 * 微信登录对话框
 */
class WechatLoginDialog(val activity: Activity) : BaseDialog(activity, R.layout.dialog_wechat_login, false) {

    override fun initView() {
        val tvName = findViewById<TextView?>(R.id.tv_name)
        tvName?.text = context.resources.getString(R.string.app_name)
        val tvPrivacy = findViewById<TextView?>(R.id.tv_privacy)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans set
        // below.
        tvPrivacy?.movementMethod = LinkMovementMethod.getInstance()
        val spannable = SpannableString(StringDecoder.decode(""))
        // The spans use fixed offsets 12–16 and 17–21 with exclusive ends, and setSpan throws
        // IndexOutOfBoundsException if the decoded text is shorter than 21 characters.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                FunctionEntrance.launchAgreementPage(context)
            }
        }, 12, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                FunctionEntrance.launchPolicyPage(context)
            }
        }, 17, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tvPrivacy?.text = spannable
        val close = findViewById<View?>(R.id.btn_close)
        close?.setOnClickListener {
            dismiss()
            mNegativeListener?.run()
        }
        val checkbox = findViewById<CheckBox?>(R.id.checkbox)
        val tvLogin = findViewById<View?>(R.id.btn_login)
        tvLogin?.setOnClickListener {
            // A missing checkbox view counts as unchecked, so login cannot go ahead without it.
            if (checkbox != null && checkbox.isChecked) {
                dismiss()
                mPositiveListener?.run()
            } else {
                Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
