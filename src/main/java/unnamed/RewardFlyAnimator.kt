/*
 * Builds and plays staggered fly animations that move a list of views from a start point to an end
 * point, then runs caller callbacks. Each play call fills the caller's animator list with one
 * ValueAnimator per view, each delayed by its index, and runs them together in the caller's
 * AnimatorSet. The set's listener plays the coin sound when the set starts and updates money when
 * it ends. The level variant then also runs the level upgrade check, which may show a dialog.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.PointF
import android.view.animation.AccelerateDecelerateInterpolator
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.dialog.LevelUpgradeDialog
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView

object RewardFlyAnimator {
    /**
     * Interpolates linearly between two points, so (0,0) to (100,200) at fraction 0.25 gives
     * (25,50).
     */
    private class LevelPointEvaluator : TypeEvaluator<PointF> {
        override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
            val coordinatesX = startValue.x + (endValue.x - startValue.x) * fraction
            val coordinatesY = startValue.y + (endValue.y - startValue.y) * fraction
            return PointF(coordinatesX, coordinatesY)
        }
    }

    /**
     * Same linear point interpolation as LevelPointEvaluator, used for the reward views.
     */
    private class RewardPointEvaluator : TypeEvaluator<PointF> {
        override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
            val coordinatesX = startValue.x + (endValue.x - startValue.x) * fraction
            val coordinatesY = startValue.y + (endValue.y - startValue.y) * fraction
            return PointF(coordinatesX, coordinatesY)
        }
    }

    /**
     * Applies one frame to view i: moves it to the evaluated point, scales it from 1.5x at
     * fraction 0 down to 1.0x at fraction 1 (1.25x at 0.5), fades it in over the first tenth, and
     * hides it once the fraction reaches 1.
     */
    private fun updateLevelFly(
        levelFlyViewList: List<LevelRewardFlyView>,
        i: Int,
        valueAnimator: ValueAnimator
    ) {
        val point = valueAnimator.animatedValue as PointF
        val ratio = valueAnimator.animatedFraction
        levelFlyViewList[i].apply {
            x = point.x
            y = point.y
            val scale = 1.5f - 0.5f * ratio
            scaleX = scale
            scaleY = scale
            when {
                // Fraction 0.05 gives alpha 0.5, so the view reaches full opacity at 0.1.
                ratio < 0.1 -> {
                    alpha = (ratio * 10)
                }
                ratio >= 1.0f -> {
                    alpha = (0f)
                }
                else -> {
                    alpha = (1f)
                }
            }
        }
    }

    /**
     * Creates the 600 ms animator for view i. The AccelerateDecelerateInterpolator shapes the
     * fraction before the evaluator maps it to a point.
     */
    private fun createLevelFlyAnimator(
        i: Int,
        levelFlyViewList: List<LevelRewardFlyView>,
        levelAnimStartPoint: PointF,
        levelAnimEndPoint: PointF
    ): Animator {
        // 多个动画要连续自成一系
        val duration = 600L
        // Long division runs before the multiply: 4 views give delays of 0, 150, 300 and 450 ms,
        // and 7 views give 600/7 = 85, so 0, 85 and so on up to 510 ms. The list is never empty
        // here, because callers only reach this inside a loop over its indices.
        val startDelay = duration / levelFlyViewList.size * i
        return ValueAnimator.ofObject(LevelPointEvaluator(), levelAnimStartPoint, levelAnimEndPoint)
            .apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { valueAnimator ->
                    updateLevelFly(levelFlyViewList, i, valueAnimator)
                }
                setDuration(duration)
                setStartDelay(startDelay)
            }
    }

    /**
     * Same per-frame update as updateLevelFly, applied to the reward views.
     */
    private fun updateRewardFly(
        rewardFlyViewList: List<RedRewardFlyView>,
        i: Int,
        valueAnimator: ValueAnimator
    ) {
        val point = valueAnimator.animatedValue as PointF
        val ratio = valueAnimator.animatedFraction
        rewardFlyViewList[i].apply {
            x = point.x
            y = point.y
            val scale = 1.5f - 0.5f * ratio
            scaleX = scale
            scaleY = scale
            when {
                ratio < 0.1 -> {
                    alpha = (ratio * 10)
                }
                ratio >= 1.0f -> {
                    alpha = (0f)
                }
                else -> {
                    alpha = (1f)
                }
            }
        }
    }

    /**
     * Same timing and stagger as createLevelFlyAnimator, for the reward views.
     */
    private fun createRewardFlyAnimator(
        i: Int,
        rewardFlyViewList: List<RedRewardFlyView>,
        rewardAnimStartPoint: PointF,
        rewardAnimEndPoint: PointF
    ): Animator {
        // 多个动画要连续自成一系
        val duration = 600L
        val startDelay = duration / rewardFlyViewList.size * i
        return ValueAnimator.ofObject(RewardPointEvaluator(), rewardAnimStartPoint, rewardAnimEndPoint)
            .apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { valueAnimator ->
                    updateRewardFly(rewardFlyViewList, i, valueAnimator)
                }
                setDuration(duration)
                setStartDelay(startDelay)
            }
    }

    /**
     * Listens on the whole set, so the coin sound plays once at start and money updates once at
     * the end. Android also calls onAnimationEnd after a cancel.
     */
    private class RewardAnimatorListener(
        private val playCoinSound: Action<Unit>,
        private val updateMoney: Action<Unit>
    ) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            updateMoney()
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
            playCoinSound()
        }

    }

    /**
     * Like RewardAnimatorListener, but after updating money it runs the level upgrade check
     * against the given activity.
     */
    private class LevelAnimatorListener(
        private val playCoinSound: Action<Unit>,
        private val updateMoney: Action<Unit>,
        private val activity: Activity
    ) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            updateMoney()
            checkLevelUpgrade(LevelUpgradeListener(activity))
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
            playCoinSound()
        }

        /**
         * Shows the upgrade dialog only for a positive level, and only while the activity is
         * neither finishing nor destroyed.
         */
        private class LevelUpgradeListener(private val activity: Activity) : LevelUpgrade.Listener {
            override fun onUpgrade(level: Int) {
                EventLogger.log(StringDecoder.decode(""), "$level")
                if (!activity.isFinishing && !activity.isDestroyed) {
                    if (level > 0) {
                        LevelUpgradeDialog(activity).show()
                    }
                }
            }
        }
    }

    /**
     * Reports the configured maximum level when the stored level is below it, then stores it, so a
     * repeat call reports 0. For example, stored 2 with maximum 5 gives onUpgrade(5), and the next
     * call gives onUpgrade(0). The listener runs before the new level is saved.
     */
    fun checkLevelUpgrade(listener: LevelUpgrade.Listener) {
        val shownLevel = DramaPrefs.getUserLevel()
        if (shownLevel < FeatureConfig.getMaxUserLevel()) {
            listener.onUpgrade(FeatureConfig.getMaxUserLevel())
            DramaPrefs.setUserLevel(FeatureConfig.getMaxUserLevel())
        } else {
            listener.onUpgrade(0)
        }

    }

    /**
     * The caller owns the animator list and set and can reuse them across calls. Clearing the list
     * first leaves exactly one animator per current view.
     */
    fun playLevelRewardAnimation(
        playCoinSound: Action<Unit>,
        updateMoney: Action<Unit>,
        levelFlyViewList: List<LevelRewardFlyView>,
        levelFlyAnimList: MutableList<Animator>,
        levelAnimatorSet: AnimatorSet,
        levelAnimStartPoint: PointF,
        levelAnimEndPoint: PointF,
        activity: Activity
    ) {
        levelFlyAnimList.clear()
        val itemCount: Int = levelFlyViewList.size
        for (i in 0 until itemCount) {
            levelFlyAnimList.add(
                createLevelFlyAnimator(
                    i,
                    levelFlyViewList,
                    levelAnimStartPoint,
                    levelAnimEndPoint
                )
            )
        }
        // The children start together, but each child's own start delay staggers them.
        levelAnimatorSet.playTogether(levelFlyAnimList)
        // Dropping earlier listeners stops repeated plays from stacking listeners and running
        // updateMoney or the upgrade check more than once.
        levelAnimatorSet.removeAllListeners()
        levelAnimatorSet.addListener(
            LevelAnimatorListener(
                playCoinSound,
                updateMoney,
                activity
            )
        )
        levelAnimatorSet.start()
    }

    /**
     * Same flow as playLevelRewardAnimation, using the reward views and without the level upgrade
     * check.
     */
    fun playRewardAnimation(
        playCoinSound: Action<Unit>,
        updateMoney: Action<Unit>,
        rewardFlyViewList: List<RedRewardFlyView>,
        rewardFlyAnimList: MutableList<Animator>,
        rewardAnimatorSet: AnimatorSet,
        rewardAnimStartPoint: PointF,
        rewardAnimEndPoint: PointF,
        rewardPoint: Int
    ) {
        rewardFlyAnimList.clear()
        val itemCount: Int = rewardFlyViewList.size
        for (i in 0 until itemCount) {
            rewardFlyAnimList.add(
                createRewardFlyAnimator(
                    i,
                    rewardFlyViewList,
                    rewardAnimStartPoint,
                    rewardAnimEndPoint
                )
            )
        }
        rewardAnimatorSet.playTogether(rewardFlyAnimList)
        rewardAnimatorSet.removeAllListeners()
        rewardAnimatorSet.addListener(
            RewardAnimatorListener(
                playCoinSound,
                updateMoney
            )
        )
        rewardAnimatorSet.start()
    }
}
