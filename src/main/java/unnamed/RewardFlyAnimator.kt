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
    private class LevelPointEvaluator : TypeEvaluator<PointF> {
        override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
            val coordinatesX = startValue.x + (endValue.x - startValue.x) * fraction
            val coordinatesY = startValue.y + (endValue.y - startValue.y) * fraction
            return PointF(coordinatesX, coordinatesY)
        }
    }

    private class RewardPointEvaluator : TypeEvaluator<PointF> {
        override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
            val coordinatesX = startValue.x + (endValue.x - startValue.x) * fraction
            val coordinatesY = startValue.y + (endValue.y - startValue.y) * fraction
            return PointF(coordinatesX, coordinatesY)
        }
    }

    private fun updateLevelFly(
        mLevelFlyViewList: List<LevelRewardFlyView>,
        i: Int,
        valueAnimator: ValueAnimator
    ) {
        val point = valueAnimator.animatedValue as PointF
        val ratio = valueAnimator.animatedFraction
        mLevelFlyViewList[i].apply {
            x = point.x
            y = point.y
            val scale = 1.5f + -0.5f * ratio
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

    private fun createLevelFlyAnimator(
        i: Int,
        mLevelFlyViewList: List<LevelRewardFlyView>,
        mLevelAnimStartPoint: PointF,
        mLevelAnimEndPoint: PointF
    ): Animator {
        // 多个动画要连续自成一系
        val duration = 600L
        val startDelay = duration / mLevelFlyViewList.size * i
        return ValueAnimator.ofObject(LevelPointEvaluator(), mLevelAnimStartPoint, mLevelAnimEndPoint)
            .apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { valueAnimator ->
                    updateLevelFly(mLevelFlyViewList, i, valueAnimator)
                }
                setDuration(duration)
                setStartDelay(startDelay)
            }
    }

    private fun updateRewardFly(
        mRewardFlyViewList: List<RedRewardFlyView>,
        i: Int,
        valueAnimator: ValueAnimator
    ) {
        val point = valueAnimator.animatedValue as PointF
        val ratio = valueAnimator.animatedFraction
        mRewardFlyViewList[i].apply {
            x = point.x
            y = point.y
            val scale = 1.5f + -0.5f * ratio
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

    private fun createRewardFlyAnimator(
        i: Int,
        mRewardFlyViewList: List<RedRewardFlyView>,
        mRewardAnimStartPoint: PointF,
        mRewardAnimEndPoint: PointF
    ): Animator {
        // 多个动画要连续自成一系
        val duration = 600L
        val startDelay = duration / mRewardFlyViewList.size * i
        return ValueAnimator.ofObject(RewardPointEvaluator(), mRewardAnimStartPoint, mRewardAnimEndPoint)
            .apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { valueAnimator ->
                    updateRewardFly(mRewardFlyViewList, i, valueAnimator)
                }
                setDuration(duration)
                setStartDelay(startDelay)
            }
    }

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

    fun checkLevelUpgrade(listener: LevelUpgrade.Listener) {
        val maxUserLevel = DramaPrefs.getUserLevel()
        if (maxUserLevel < FeatureConfig.getMaxUserLevel()) {
            listener.onUpgrade(FeatureConfig.getMaxUserLevel())
            DramaPrefs.setUserLevel(FeatureConfig.getMaxUserLevel())
        } else {
            listener.onUpgrade(0)
        }

    }

    fun playLevelRewardAnimation(
        playCoinSound: Action<Unit>,
        updateMoney: Action<Unit>,
        mLevelFlyViewList: List<LevelRewardFlyView>,
        mLevelFlyAnimList: MutableList<Animator>,
        mLevelAnimatorSet: AnimatorSet,
        mLevelAnimStartPoint: PointF,
        mLevelAnimEndPoint: PointF,
        activity: Activity
    ) {
        mLevelFlyAnimList.clear()
        val itemCount: Int = mLevelFlyViewList.size
        for (i in 0 until itemCount) {
            mLevelFlyAnimList.add(
                createLevelFlyAnimator(
                    i,
                    mLevelFlyViewList,
                    mLevelAnimStartPoint,
                    mLevelAnimEndPoint
                )
            )
        }
        mLevelAnimatorSet.playTogether(mLevelFlyAnimList)
        mLevelAnimatorSet.removeAllListeners()
        mLevelAnimatorSet.addListener(
            LevelAnimatorListener(
                playCoinSound,
                updateMoney,
                activity
            )
        )
        mLevelAnimatorSet.start()
    }

    fun playRewardAnimation(
        playCoinSound: Action<Unit>,
        updateMoney: Action<Unit>,
        mRewardFlyViewList: List<RedRewardFlyView>,
        mRewardFlyAnimList: MutableList<Animator>,
        mRewardAnimatorSet: AnimatorSet,
        mRewardAnimStartPoint: PointF,
        mRewardAnimEndPoint: PointF,
        rewardPoint: Int
    ) {
        mRewardFlyAnimList.clear()
        val itemCount: Int = mRewardFlyViewList.size
        for (i in 0 until itemCount) {
            mRewardFlyAnimList.add(
                createRewardFlyAnimator(
                    i,
                    mRewardFlyViewList,
                    mRewardAnimStartPoint,
                    mRewardAnimEndPoint
                )
            )
        }
        mRewardAnimatorSet.playTogether(mRewardFlyAnimList)
        mRewardAnimatorSet.removeAllListeners()
        mRewardAnimatorSet.addListener(
            RewardAnimatorListener(
                playCoinSound,
                updateMoney
            )
        )
        mRewardAnimatorSet.start()
    }
}
