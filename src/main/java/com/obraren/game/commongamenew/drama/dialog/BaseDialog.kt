package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window

/**
 * 弹窗基类：布局 layoutId，isFullScreen 为 true 时铺满屏幕（奖励飞行动画等需要整屏坐标）
 */
abstract class BaseDialog(activity: Activity, private val layoutId: Int, private val isFullScreen: Boolean) :
    Dialog(activity) {
    protected var mPositiveListener: Runnable? = null
    protected var mNegativeListener: Runnable? = null

    init {
        setOwnerActivity(activity)
    }

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (isFullScreen) {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        initView()
    }

    fun setDialogListener(confirmTask: Runnable?, cancelTask: Runnable? = null) {
        mPositiveListener = confirmTask
        mNegativeListener = cancelTask
    }

    /** 弹窗在显示且所属 Activity 未结束 */
    protected fun isRunning(): Boolean {
        val activity = ownerActivity ?: return false
        return isShowing && !activity.isFinishing && !activity.isDestroyed
    }

    fun setDimAmount(amount: Float) {
        window?.setDimAmount(amount)
    }
}
