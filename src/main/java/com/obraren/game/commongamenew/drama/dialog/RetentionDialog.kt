/*
 * Shows a retention prompt whose message depends on how many ads DramaPrefs reports as watched
 * versus needed. Continue and close only dismiss the dialog, while the underlined leave link
 * dismisses it and then reports to the caller's RetentionListener.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import unnamed.DramaPrefs

class RetentionDialog(val activity: Activity, var listener: RetentionListener) : BaseDialog(activity, R.layout.layout_retention_dialog, false) {
    /**
     * These are assigned in initView and are lateinit, so reading any of them before that call
     * throws.
     */
    private lateinit var content : TextView
    private lateinit var continueLookDrama : ImageView
    private lateinit var leave : TextView
    private lateinit var close: ImageView
    private lateinit var span : SpannableString

    override fun initView() {
        content = findViewById<TextView>(R.id.content)!!
        continueLookDrama = findViewById<ImageView>(R.id.continue_look_drama)!!
        leave = findViewById<TextView>(R.id.leave)!!
        close = findViewById<ImageView>(R.id.close)!!

        var contentText:String
        // Once enough ads have been watched, a fixed message is shown; otherwise the remaining
        // count is spliced in, so need 5 and current 3 inserts 2.
        if (DramaPrefs.getCurrentAdcount() >= DramaPrefs.getNeedAdcount()) {
            contentText = StringDecoder.decode("")
        } else {
            contentText = StringDecoder.decode("") + (DramaPrefs.getNeedAdcount() - DramaPrefs.getCurrentAdcount()) + StringDecoder.decode("")
        }

        // The text is parsed as legacy-mode HTML, so any markup in the decoded text is rendered.
        content.setText(HtmlCompat.fromHtml(contentText, HtmlCompat.FROM_HTML_MODE_LEGACY))

        span = SpannableString(StringDecoder.decode(""))
        span.setSpan(UnderlineSpan(),0, span.length, 0)
        leave.text = span
        click()
    }


    private fun click() {
        continueLookDrama.setOnClickListener {
            this.dismiss()
        }

        close.setOnClickListener {
            this.dismiss()
        }

        // Only this path notifies the listener, and it does so after the dialog is dismissed.
        leave.setOnClickListener {
            this.dismiss()
            listener.onLeave()
        }
    }

    interface RetentionListener {
        fun onLeave()
    }

}
