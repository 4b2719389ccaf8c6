/*
 * Shows the withdraw dialog and, once a tier is picked, replaces it with a success dialog whose
 * confirm deducts that tier's points and tells the page to refresh. Callback only renames
 * Listener.
 */
package unnamed

import android.app.Activity
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import com.obraren.game.commongamenew.drama.dialog.WithdrawDialog
import com.obraren.game.commongamenew.drama.dialog.WithdrawSuccessDialog

/**
 * 提现助手: 打开提现弹窗, 选中的档位提现成功后扣除点数, 回调 onComplete 刷新页面
 */
class WithdrawHelper(private val activity: Activity, private val listener: Listener) {

    interface Listener {
        fun onComplete()
    }

    interface Callback : Listener

    fun startWithdraw() {
        val dialog = WithdrawDialog(activity)
        dialog.setWithdrawCallback(object : WithdrawDialog.WithdrawCallback {
            override fun onWithdraw(item: WithdrawItem) {
                // The picker closes before the success dialog shows, so only one of them is up at
                // a time.
                dialog.dismiss()
                WithdrawSuccessDialog(activity, item).apply {
                    setDialogListener({
                        // Points are deducted only when the success dialog is confirmed: 15000
                        // points minus a 10000-point tier stores 5000 in MMKV, and then onComplete
                        // lets the page redraw.
                        FeatureConfig.points -= item.point
                        listener.onComplete()
                    })
                }.show()
            }
        })
        dialog.show()
    }

    fun onWithdrawClick() = startWithdraw()

    fun openWithdraw() = startWithdraw()
}
