/*
 * Runs one lottery round for a page: a progress snapshot decides whether the wheel may open, the
 * wheel dialog reports a result, and a reward dialog follows. The page must call showProgress, or
 * one of its aliases, before startLottery for the count check to apply; with no snapshot the wheel
 * opens at once. Video is paused when the wheel opens, and each way out calls resumeVideo. The
 * Listener defaults pass each name on to the next, so a page overrides whichever name it uses.
 */
package unnamed

import android.app.Activity
import com.obraren.game.commongamenew.drama.data.LotteryProgressDataBean
import com.obraren.game.commongamenew.drama.data.LotteryRewardDataBean
import com.obraren.game.commongamenew.drama.dialog.LotteryCashRewardDialog
import com.obraren.game.commongamenew.drama.dialog.LotteryDialog
import com.obraren.game.commongamenew.drama.dialog.LotteryRedRewardDialog
import com.obraren.game.commongamenew.drama.dialog.LotteryTipsDialog

/**
 * 抽奖助手: 次数够了打开转盘 (期间暂停视频), 不够时提示还差几次; 抽中后弹出现金或红包奖励
 */
class LotteryHelper(private val activity: Activity, private val listener: Listener, private val source: String) {

    /** 各页面以不同的名字实现这些回调, 未实现的转到同义的那个 */
    interface Listener {
        /**
         * onRewardPoint calls onReward, which calls onAddReward, empty by default; overriding any
         * link also catches calls made to the links before it.
         */
        fun onRewardPoint(rewardPoint: Int) = onReward(rewardPoint)
        fun onReward(rewardPoint: Int) = onAddReward(rewardPoint)
        fun onAddReward(rewardAmount: Int) {}
        fun onRefresh() = onRequestProgress()
        fun onRequestProgress() {}
        fun onLevelUp() = onLevelReward()
        fun onLevelReward() {}
        /**
         * These two have no default, so every Listener must pause and resume its own player.
         */
        fun pauseVideo()
        fun resumeVideo()
    }

    interface Callback : Listener

    /**
     * The last snapshot given; null until the page supplies one.
     */
    private var progress: LotteryProgressDataBean.Data? = null

    fun showProgress(data: LotteryProgressDataBean.Data) {
        progress = data
    }

    fun updateProgress(data: LotteryProgressDataBean.Data) = showProgress(data)

    fun updateProgressData(data: LotteryProgressDataBean.Data) = showProgress(data)

    fun startLottery() {
        val data = progress
        // For example, currentTimes 2 and nextTargetTimes 5 show a tip asking for 3 more, and the
        // wheel does not open.
        if (data != null && data.currentTimes < data.nextTargetTimes) {
            val tips = LotteryTipsDialog(activity, data.nextTargetTimes - data.currentTimes)
            tips.setDialogListener({ tips.dismiss() })
            tips.show()
            return
        }
        // Paused before the dialog shows, so the player is still while the wheel is up.
        listener.pauseVideo()
        val dialog = LotteryDialog(activity, source)
        // The second handler given to setDialogListener resumes the video.
        dialog.setDialogListener(null, { listener.resumeVideo() })
        dialog.setLotteryListener(object : LotteryDialog.LotteryListener {
            override fun onLotteryResult(data: LotteryRewardDataBean.Data?) {
                // Progress is refreshed for every result, even an empty one; a null result only
                // resumes the video.
                listener.onRefresh()
                if (data == null) listener.resumeVideo() else showReward(data)
            }
        })
        dialog.show()
    }

    fun drawLottery() = startLottery()

    // type 1: 现金 (提现到微信), 其余: 红包点数
    private fun showReward(data: LotteryRewardDataBean.Data) {
        // Type 1 gets the cash dialog with the data's ad count and cash-out id; every other type
        // gets the red-packet dialog.
        val dialog = if (data.type == 1) {
            LotteryCashRewardDialog(activity, data.rewardPoint, data.adTimes, data.cashOutId, source)
        } else {
            // Points become yuan: 12345 / 10000 = 1.2345, which shows as "1.23" because
            // MoneyFormatter drops the extra digits.
            val money = MoneyFormatter.format(data.rewardPoint.toDouble() / FeatureConfig.getPointRate(), 2)
            LotteryRedRewardDialog(activity, money).apply {
                // On confirm, the page hears about the points first and the level check second.
                setDialogListener({
                    listener.onRewardPoint(data.rewardPoint)
                    listener.onLevelUp()
                })
            }
        }
        // Set on either dialog, so video resumes however the reward dialog is closed.
        dialog.setOnDismissListener { listener.resumeVideo() }
        dialog.show()
    }
}
