/*
 * Maps the activity's unlock outcome onto a drama listener callback, which reports the reward on
 * success and restores the widget's drama index on cancel.
 */
package com.obraren.game.commongamenew.drama.activity

import com.bytedance.sdk.dp.IDPDramaListener

class DramaUnlockCallback(
    private val callback: IDPDramaListener.Callback?,
    private val activity: DramaDetailActivity
) : DramaDetailActivity.UnlockCallback {

    override fun onUnlockCancel(index: Int?) {
        // The cancelled index argument is ignored, and the index falls back to 1 when no current
        // drama is set.
        activity.mDpwidget?.setCurrentDramaIndex(activity.mCurrentDrama?.index ?: 1)
    }

    override fun onSuccess() {
        callback?.onDramaRewardArrived()
    }
}
