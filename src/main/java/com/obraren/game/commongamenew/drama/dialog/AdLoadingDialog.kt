package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.widget.DramaLoadingView

/**
 * 广告加载中弹窗
 */
class AdLoadingDialog(val activity: Activity) : BaseDialog(activity, R.layout.dialog_ad_loading, false) {
    private var mLoadingView: DramaLoadingView? = null

    override fun initView() {
        mLoadingView = findViewById(R.id.loading_view)
        mLoadingView?.startAnimation()
    }

    override fun dismiss() {
        mLoadingView?.stopAnimation()
        super.dismiss()
    }
}
