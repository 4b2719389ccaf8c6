/*
 * Runs a timed progress cycle and the reward flow around it, and reports each step through a
 * Listener. startAnimation plays a linear 0-to-1 animator whose length comes from DramaConfig.
 * When a pass ends, fetchTurnData stores the round settings from the server and credits points.
 * resetPopups fetches a reward quote and opens a dialog: confirming plays an interstitial ad and
 * cancelling claims directly. Both paths go through reportTurnReward, which stores the new round
 * data, notifies the listener and restarts the animator.
 */
package unnamed

import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.animation.LinearInterpolator
import com.google.gson.Gson
import com.relax.game.data.net.RequestNetData
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.data.DramaTurnData
import com.obraren.game.commongamenew.drama.data.TurnRewardPreData
import com.obraren.game.commongamenew.drama.dialog.TurnRewardDialog
import com.obraren.game.commongamenew.drama.dialog.TurnRewardDoubleDialog
import com.obraren.game.commongamenew.drama.guide.GuideTipPopup
import com.obraren.game.commongamenew.drama.guide.TurnGuide
import org.json.JSONObject

/**
 * activity hosts every popup and dialog, while anchorView both positions the popups and supplies
 * the queue their creation is posted to.
 */
class DramaTurnController(
    val activity: Activity,
    val anchorView: View,
    val turnCallback: Listener
) {

    /** 各页面以不同的名字实现这些回调, 未实现的转到同义的那个 */
    interface Listener {
        /**
         * Receives the animator's current fraction, from 0 to 1, on every frame.
         */
        fun onProgress(progress: Float)
        /**
         * Called by fetchTurnData with the points it has just added to FeatureConfig.
         */
        fun onTurnReward(rewardPoint: Int) // 转完一圈
        /**
         * Forwards to onRewardStep by default, so a page may implement either name; if it
         * overrides neither, the call does nothing.
         */
        fun onRewardPoint(rewardPoint: Int) = onRewardStep(rewardPoint) // 领到奖励
        fun onRewardStep(money: Int) {}
        /**
         * Called after an ad reward is reported; by default it falls through to onRequestProgress,
         * which is empty.
         */
        fun onRefresh() = onRequestProgress() // 看完广告
        fun onRequestProgress() {}
        /**
         * Called by reportTurnReward after the new round data is stored, before the double dialog
         * or the restart.
         */
        fun onTurnFinished() = onTurnReset() // 奖励已领, 新一轮开始
        fun onTurnReset() {}
    }

    /**
     * Maps three Listener hooks onto required methods, so an implementer must handle reward, added
     * points and completion; onProgress is still required from Listener.
     */
    interface Callback : Listener {
        fun onReward(points: Int)
        override fun onTurnReward(rewardPoint: Int) = onReward(rewardPoint)
        fun onAddRewardPoint(points: Int)
        override fun onRewardPoint(rewardPoint: Int) = onAddRewardPoint(rewardPoint)
        fun onTurnComplete()
        override fun onTurnFinished() = onTurnComplete()
    }

    /**
     * Built lazily once and reused, so its update and end listeners are attached a single time.
     */
    private var animator: ValueAnimator? = null
    private var guide: TurnGuide? = null
    /**
     * Non-null while the first guide is on screen; onAnimationEnd uses it to hand over to the turn
     * guide.
     */
    private var firstPopup: GuideTipPopup? = null
    private var secondPopup: GuideTipPopup? = null

    fun scheduleFirstPopup() {
        // Posting defers creation until the anchor view has been laid out and can position the
        // popup.
        anchorView.post {
            firstPopup = GuideTipPopup(activity, StringDecoder.decode("")).apply {
                showAt(anchorView)
            }
            // Clears the pref once shown; this method does not read it itself, so the caller
            // decides whether to show.
            DramaPrefs.setNewUserTurnGuide(false)
        }
    }

    /** Schedule second popup if needed */
    fun scheduleSecondPopup() {
        // Both conditions are checked before posting, and the pref is cleared only after the popup
        // is shown.
        if (FeatureConfig.isTurnRewardEnabled() && DramaPrefs.getNewUserTurnRewardGuide()) {
            anchorView.post {
                secondPopup = GuideTipPopup(activity, StringDecoder.decode("")).apply {
                    showAt(anchorView)
                }
                DramaPrefs.setNewUserTurnRewardGuide(false)
            }
        }
    }

    /** Schedule turn guide */
    fun scheduleTurnGuide() {
        // Skips the guide when the round's circles are used up, e.g. current circle 5 of 5 per
        // round.
        if (DramaConfig.getCurrentCircle() == DramaConfig.getCirclePerRound()) return
        anchorView.post {
            guide = TurnGuide(activity).apply { show(anchorView) }
        }
    }

    /** Start animation */
    fun startAnimation() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                // Converts seconds to milliseconds, e.g. 30 becomes 30000.
                duration = DramaConfig.getSecondsPerCircle() * 1000L
                // The repeat count stays at its default of zero, so each start plays a single pass
                // and then ends, which fires onAnimationEnd.
                repeatMode = ValueAnimator.RESTART
                interpolator = LinearInterpolator()
                addUpdateListener { anim ->
                    val p = anim.animatedValue as Float
                    turnCallback.onProgress(p)
                }
                // when a circle ends, refresh the turn data and move on from the first popup to the turn guide
                addListener(object : android.animation.Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: android.animation.Animator?) {}
                    // Also fires on endAnimation, so forcing an end also triggers a data fetch.
                    override fun onAnimationEnd(animation: android.animation.Animator?) {
                        fetchTurnData()
                        // Only the first end after the first popup hands over to the turn guide;
                        // later ends just refresh data.
                        if (firstPopup != null) {
                            firstPopup?.dismiss()
                            firstPopup = null
                            scheduleTurnGuide()
                        }
                    }

                    override fun onAnimationCancel(animation: android.animation.Animator?) {}
                    override fun onAnimationStart(animation: android.animation.Animator?) {}
                })
            }
        }
        // Applied again on every start because a fetch may have changed secondsPerCircle since the
        // animator was built.
        animator?.duration = DramaConfig.getSecondsPerCircle() * 1000L
        animator?.start()
    }

    fun showNewUserGuide() = scheduleFirstPopup()
    fun showNewUserRewardGuide() = scheduleSecondPopup()
    fun showGuide() = scheduleTurnGuide()
    fun start() = startAnimation()
    fun cancelPopups() = dismissPopups()
    /**
     * Hides all popups and freezes the animator; resumeAnimation continues from the same fraction.
     */
    fun onHidden() {
        dismissPopups()
        pauseAnimation()
    }

    /** Pause/resume/end animation */
    fun pauseAnimation() { animator?.pause() }
    fun resumeAnimation() { animator?.resume() }
    /**
     * Jumps to the final value and runs the end listener, including fetchTurnData.
     */
    fun endAnimation() { animator?.end() }

    /** Dismiss popups */
    fun dismissPopups() {
        // The fields are not cleared, so firstPopup stays non-null and a later animation end still
        // dismisses it again and schedules the guide.
        firstPopup?.dismiss()
        guide?.dismiss()
        secondPopup?.dismiss()
    }

    fun resetPopups() {
        // Starts the asynchronous reward flow; the dialog opens only if the response parses.
        fetchPreData()
        secondPopup?.dismiss()
    }

    private fun fetchTurnData() {
        val reqData = JSONObject().apply {
            put(StringDecoder.decode(""), StringDecoder.decode(""))
        }

        RequestNetData.request(reqData, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(StringDecoder.decode(""))
                // Only 2xx codes with a non-blank data string are parsed; any other response is
                // ignored and nothing is called back.
                val success = code in 200..299
                val dataStr = jsonObject.optString(StringDecoder.decode(""), "")
                if (success && dataStr.isNotBlank()) {
                    val parsed = Gson().fromJson(dataStr, DramaTurnData::class.java)
                    val data = parsed?.data
                    if (data != null) {
                        // Server values replace the local round settings outright.
                        DramaConfig.setCirclePerRound(data.circlePerRound)
                        DramaConfig.setRound(data.round)
                        DramaConfig.setCurrentCircle(data.currentCircle)
                        DramaConfig.setSecondsPerCircle(data.secondsPerCircle)
                        // Points accumulate, e.g. 100 stored plus a rewardPoint of 20 gives 120.
                        FeatureConfig.setPoints(FeatureConfig.getPoints() + data.rewardPoint)
                        turnCallback.onTurnReward(data.rewardPoint)
                    }
                }
            }
        })
    }

    private fun fetchPreData() {
        val reqData = JSONObject().apply {
            put(StringDecoder.decode(""), StringDecoder.decode(""))
        }
        RequestNetData.request(reqData, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(StringDecoder.decode(""))
                val success = code in 200..299
                val dataStr = jsonObject.optString(StringDecoder.decode(""), "")
                if (success && dataStr.isNotBlank()) {
                    val parsed = Gson().fromJson(dataStr, TurnRewardPreData::class.java)
                    val data = parsed?.data
                    if (data != null) showRewardDialog(data)
                }
            }
        })
    }

    private fun showRewardDialog(data: TurnRewardPreData.Data) {
        val pointRate = FeatureConfig.getPointRate()
        // Both amounts are divided by the points-per-money rate, e.g. 150 points at a rate of 100
        // gives 1.5 before formatting to two places.
        val rewardRmb = MoneyFormatter.format(data.incentiveRewardPoint / pointRate, 2)
        val freeRmb = MoneyFormatter.format(data.rewardPoint.toDouble() / pointRate, 2)
        val dialog = TurnRewardDialog(activity, freeRmb, rewardRmb)
        dialog.show()
        // The buttons are wired after show; each handler receives the same dialog and quote.
        dialog.setDialogListener({ onRewardDialogConfirm(dialog, data) }, { onRewardDialogCancel(dialog, data) })
    }

    private fun onRewardDialogConfirm(dialog: TurnRewardDialog, data: TurnRewardPreData.Data) {
        // Ignores rapid repeated taps so only one ad load starts.
        if (ClickGuard.isFastClick()) return
        AdLoader.loadInterstitialAd(activity, StringDecoder.decode(""), object : AdLoader.AdCallback {
            // A failed or merely shown ad leaves the dialog open and reports nothing.
            override fun onFailed() {}
            override fun onShow() {}
            // Only a completed reward closes the dialog, reports type 2 with the ad's ecpm and
            // asks the listener to refresh.
            override fun onRewarded(ecpm: Int?) {
                dialog.dismiss()
                reportTurnReward(data.advanceReceiveId, 2, ecpm)
                turnCallback.onRefresh()
            }
        })
    }

    private fun onRewardDialogCancel(dialog: TurnRewardDialog, data: TurnRewardPreData.Data) {
        dialog.dismiss()
        // Closing without the ad claims the free amount as type 1 with no ecpm.
        reportTurnReward(data.advanceReceiveId, 1, null)
    }

    // rewardType 2: claimed after watching an ad, 1: claimed directly
    private fun reportTurnReward(id: Long, rewardType: Int, adEcpm: Int?) {
        val params = JSONObject().apply {
            put(StringDecoder.decode(""), id)
            put(StringDecoder.decode(""), rewardType)
            // The ecpm field is sent only when a value exists.
            adEcpm?.let { put(StringDecoder.decode(""), it) }
        }
        val reqData = JSONObject().apply {
            put(StringDecoder.decode(""), StringDecoder.decode(""))
            put(StringDecoder.decode(""), params)
        }
        RequestNetData.request(reqData, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(StringDecoder.decode(""))
                val success = code in 200..299
                val dataStr = jsonObject.optString(StringDecoder.decode(""), "")
                if (success && dataStr.isNotBlank()) {
                    val parsed = Gson().fromJson(dataStr, DramaTurnData::class.java)
                    val data = parsed?.data
                    if (data != null) {
                        DramaConfig.setCirclePerRound(data.circlePerRound)
                        DramaConfig.setRound(data.round)
                        DramaConfig.setCurrentCircle(data.currentCircle)
                        DramaConfig.setSecondsPerCircle(data.secondsPerCircle)
                        FeatureConfig.setPoints(FeatureConfig.getPoints() + data.rewardPoint)
                        turnCallback.onTurnFinished()
                        // An ad claim delays crediting the listener and restarting until the
                        // double dialog closes; a direct claim does both immediately.
                        if (rewardType == 2) {
                            showDoubleRewardDialog(data.rewardPoint)
                        } else {
                            turnCallback.onRewardPoint(data.rewardPoint)
                            startAnimation()
                        }
                    }
                }
            }
        })
    }

    private fun showDoubleRewardDialog(rewardPoint: Int) {
        val rmb = MoneyFormatter.format(rewardPoint.toDouble() / FeatureConfig.getPointRate(), 2)
        val dialog = TurnRewardDoubleDialog(activity, rmb)
        dialog.show()
        // Either button leads to the same credit and restart.
        dialog.setDialogListener({ onDoubleRewardConfirm(rewardPoint) }, { onDoubleRewardCancel(rewardPoint) })
    }

    /**
     * Credits the listener with the reported points and starts the next pass.
     */
    private fun onDoubleRewardConfirm(rewardPoint: Int) {
        turnCallback.onRewardPoint(rewardPoint)
        startAnimation()
    }

    /**
     * Behaves the same as confirm, so dismissing still credits and restarts.
     */
    private fun onDoubleRewardCancel(rewardPoint: Int) {
        turnCallback.onRewardPoint(rewardPoint)
        startAnimation()
    }
}
