/*
 * Shows a new user's reward amount, waits one second after layout, then hides the reward group and
 * flies five coin views from the first coin's spot to the money layout, while RewardFlyAnimator
 * runs a level-reward animation at the same time. initView collects the views and formats the
 * amount. Its posted callback records the start and end points that the animators read, so
 * playRewardAnim must run only after they are set. When the coin set ends while the dialog still
 * runs, it refreshes the earned-money text, dismisses, then runs the positive listener.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.PointF
import android.media.MediaPlayer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.DramaTracker
import unnamed.FeatureConfig
import unnamed.MoneyFormatter
import unnamed.RewardFlyAnimator
import unnamed.WithdrawHelper

/**
 * rewardPoint is in points and is divided by FeatureConfig.pointRate() only for display.
 */
class NewUserRedRewardDialog(
    val activity: Activity,
    val rewardPoint: Int
) : BaseDialog(activity, R.layout.dialog_new_user_red_reward, true) {

    // 协程作用域
    private val appScope = CoroutineScope(Dispatchers.Main)
    private lateinit var mGroupReward: Group
    private lateinit var mBtnWithdraw: View
    private lateinit var mTvEarnMoney: TextView
    private var mWithdrawHelper: WithdrawHelper? = null
    /**
     * List order sets each coin's index, and the index sets its start delay in
     * getSingleRewardAnim.
     */
    private val mRewardFlyViewList = mutableListOf<RedRewardFlyView>()
    /**
     * playRewardAnim fills this with one animator per fly view, and mAnimatorSet plays them
     * together.
     */
    private val mRewardFlyAnimList = mutableListOf<Animator>()
    /**
     * Assigned inside the posted layout callback, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRewardAnimStartPoint: PointF
    private lateinit var mRewardAnimEndPoint: PointF
    private var mAnimatorSet: AnimatorSet = AnimatorSet()

    private var mIvFinger: ImageView? = null
    /**
     * These level-reward lists, points and set are handed as-is to
     * RewardFlyAnimator.playLevelRewardAnimation.
     */
    internal val mLevelFlyViewList = mutableListOf<LevelRewardFlyView>()
    internal val mLevelFlyAnimList = mutableListOf<Animator>()
    internal lateinit var mLevelAnimStartPoint: PointF
    /**
     * Assigned only when level_layout is found in the layout.
     */
    internal lateinit var mLevelAnimEndPoint: PointF
    internal var mLevelAnimatorSet: AnimatorSet = AnimatorSet()

    /**
     * Linear interpolation on each axis into a fresh PointF, e.g. fraction 0.5 from (0,0) to
     * (100,200) gives (50,100).
     */
    private class PointEvaluator : TypeEvaluator<PointF> {
        override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
            val pointF = PointF()
            pointF.x = startValue.x + fraction * (endValue.x - startValue.x)
            pointF.y = startValue.y + fraction * (endValue.y - startValue.y)
            return pointF
        }
    }

    private fun getSingleRewardAnim(index: Int): Animator {
        val duration = 600L
        // Long division staggers the coins: with five views, indexes 0..4 start at 0, 120, 240,
        // 360 and 480 ms. Only called for indexes below a non-zero size, so it never divides by
        // zero.
        val startDelay = duration / mRewardFlyViewList.size * index
        val animator = ValueAnimator.ofObject(
            PointEvaluator(),
            mRewardAnimStartPoint,
            mRewardAnimEndPoint
        )
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { animation ->
            val point = animation.animatedValue as PointF
            val fraction = animation.animatedFraction
            val flyView = mRewardFlyViewList[index]
            flyView.x = point.x
            flyView.y = point.y
            // Shrinks from 1.5x at the start to 1.0x on arrival.
            val scale = 1.5f - fraction * 0.5f
            flyView.scaleX = scale
            flyView.scaleY = scale

            // Fades in over the first tenth (fraction 0.05 gives alpha 0.5), stays opaque, and
            // hides the coin once it arrives.
            if (fraction < 0.1) {
                flyView.alpha = fraction * 10f
            } else if (fraction >= 1) {
                flyView.alpha = 0f
            } else {
                flyView.alpha = 1f
            }
        }
        animator.duration = duration
        animator.startDelay = startDelay
        return animator
    }

    /**
     * A new player for each call, released in its completion listener.
     */
    private fun playCoinSound() {
        val mediaPlayer = MediaPlayer.create(context, R.raw.coin)
        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()
    }

    internal fun playRewardAnim(rewardPoint: Int) {
        val rewardViewSize = mRewardFlyViewList.size
        if (rewardViewSize > 0) {
            for (i in 0 until rewardViewSize) {
                mRewardFlyAnimList.add(getSingleRewardAnim(i))
            }
        }
        // All coins start together; the stagger comes only from each animator's startDelay.
        mAnimatorSet.playTogether(mRewardFlyAnimList)
        mAnimatorSet.addListener(object : Animator.AnimatorListener {
            // Runs once when the whole set starts, not once per coin.
            override fun onAnimationStart(animation: Animator?) {
                playCoinSound()
                DramaTracker.trackTitleOnly("")
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Skips the update, dismiss and listener when isRunning() reports false.
                if (!isRunning()) {
                    return
                }
                // Total points converted to money, e.g. 12345 points at a rate of 10000 is 1.2345
                // before it is formatted to two decimals.
                mTvEarnMoney.text =
                    MoneyFormatter.format(FeatureConfig.totalPoint().toDouble() / FeatureConfig.pointRate(), 2) + ""
                // Dismisses before running the positive listener.
                dismiss()

                mPositiveListener?.run()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }
        })
        mAnimatorSet.start()
    }

    override fun initView() {
        setDimAmount(0.8f)
        // The !! throws if the layout lacks the view.
        mTvEarnMoney = findViewById(R.id.tv_earn_money)!!
        mBtnWithdraw = findViewById(R.id.btn_withdraw)!!
        mGroupReward = findViewById(R.id.group_reward)!!
        val tvMoney = findViewById<TextView>(R.id.tv_money)
        val moneyText =
            SpannableString(
                "+${
                    MoneyFormatter.format(rewardPoint.toDouble() / FeatureConfig.pointRate(), 2)
                }"
            )
        // Shrinks only the final character of the amount text to 0.46875 of its size.
        moneyText.setSpan(
            RelativeSizeSpan(0.46875f), (moneyText.length - 1),
            moneyText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvMoney?.text = moneyText
        val layoutMoney = findViewById<View>(R.id.layout_money)
        val levelLayout = findViewById<View>(R.id.level_layout)
        val rewardFly1 = findViewById<RedRewardFlyView>(R.id.reward_fly1)
        val rewardFly2 = findViewById<RedRewardFlyView>(R.id.reward_fly2)
        val rewardFly3 = findViewById<RedRewardFlyView>(R.id.reward_fly3)
        val rewardFly4 = findViewById<RedRewardFlyView>(R.id.reward_fly4)
        val rewardFly5 = findViewById<RedRewardFlyView>(R.id.reward_fly5)

        val levelRewardFly1 = findViewById<LevelRewardFlyView?>(R.id.level_reward_fly1)
        val levelRewardFly2 = findViewById<LevelRewardFlyView?>(R.id.level_reward_fly2)
        val levelRewardFly3 = findViewById<LevelRewardFlyView?>(R.id.level_reward_fly3)
        val levelRewardFly4 = findViewById<LevelRewardFlyView?>(R.id.level_reward_fly4)
        val levelRewardFly5 = findViewById<LevelRewardFlyView>(R.id.level_reward_fly5)
        // 金币
        mRewardFlyViewList.add(rewardFly1!!)
        // Adding in order 1 to 5 makes reward_fly1 index 0, so it has no delay.
        mRewardFlyViewList.add(rewardFly2!!)
        mRewardFlyViewList.add(rewardFly3!!)
        mRewardFlyViewList.add(rewardFly4!!)
        mRewardFlyViewList.add(rewardFly5!!)

        // 升级
        mLevelFlyViewList.add(levelRewardFly1!!)
        mLevelFlyViewList.add(levelRewardFly2!!)
        mLevelFlyViewList.add(levelRewardFly3!!)
        mLevelFlyViewList.add(levelRewardFly4!!)
        mLevelFlyViewList.add(levelRewardFly5!!)

        // 布局完成后记录动画起止坐标，延迟一秒后播放奖励动画
        layoutMoney?.post {
            // Read inside post so x and y hold laid-out positions. Every coin starts from
            // reward_fly1's position, not its own.
            mRewardAnimStartPoint = PointF(rewardFly1.x, rewardFly1.y)
            mRewardAnimEndPoint = PointF(layoutMoney.x, layoutMoney.y)

            mLevelAnimStartPoint = PointF(levelRewardFly1.x, levelRewardFly1.y)
            if (levelLayout != null) {
                mLevelAnimEndPoint = PointF(levelLayout.x, levelLayout.y)
            }

            // Main-dispatcher coroutine, so the view changes after the delay run on the UI thread.
            appScope.launch {
                delay(1000)
                // Hides the reward group before the coins fly.
                mGroupReward.visibility = View.GONE

                playRewardAnim(rewardPoint)
                // Level animation starts at the same time as the coin set, with empty callbacks.
                RewardFlyAnimator.playLevelRewardAnimation(
                    {
                    },
                    {
                    },
                    mLevelFlyViewList, mLevelFlyAnimList,
                    mLevelAnimatorSet, mLevelAnimStartPoint, mLevelAnimEndPoint, activity
                )
            }
        }
    }
}
