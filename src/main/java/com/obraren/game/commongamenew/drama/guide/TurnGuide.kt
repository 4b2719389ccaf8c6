/*
 * Displays a content-sized popup hint centred below an anchor view and closes it five seconds
 * later from a main-thread coroutine.
 */
package com.obraren.game.commongamenew.drama.guide

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.labo.kaji.relativepopupwindow.RelativePopupWindow
import com.relax.game.utils.util.DisplayUtils
import com.obraren.game.commongamenew.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 自定义提示框，显示 5 秒后自动关闭
 */
class TurnGuide(val activity: Activity) : RelativePopupWindow(activity) {

    /**
     * Bound to Dispatchers.Main so the delayed dismiss runs on the UI thread, where popup windows
     * must be handled.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    init {
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_turn_guide, null)
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The five-second countdown starts when the popup is constructed, not when show is called,
        // so any delay before show shortens the time it stays visible.
        scope.launch {
            delay(5000)
            dismiss()
        }
    }

    fun show(anchor: View) {
        val offsetVertical = DisplayUtils.dp2px(activity, 5)
        showOnAnchor(anchor, VerticalPosition.BELOW, HorizontalPosition.CENTER, 0, offsetVertical)
    }
}
