/*
 * Shows a popup bubble with a caller-supplied title, centred above an anchor view. The layout is
 * inflated and sized to its content when the object is built, and showAt only positions and
 * displays it.
 */
package com.obraren.game.commongamenew.drama.guide

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.labo.kaji.relativepopupwindow.RelativePopupWindow
import com.relax.game.utils.util.DisplayUtils
import com.obraren.game.commongamenew.R

class NewUserTurnGuide(val activity: Activity, val title: String) : RelativePopupWindow(activity) {

    init {
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_new_user_turn_guide, null)
        val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Tapping anywhere on the bubble closes it.
        contentView.setOnClickListener {
            dismiss()
        }
    }

    fun showAt(anchor: View) {
        // The -8dp offset is converted to pixels so the gap from the anchor looks the same at
        // every screen density.
        val verticalOffset = DisplayUtils.dp2px(activity, -8)
        showOnAnchor(anchor, VerticalPosition.ABOVE, HorizontalPosition.CENTER, 0, verticalOffset)
    }
}
