/*
 * Shows a dimmed guide dialog for a new user's withdrawal. After layout it records where the coin
 * and level fly views start and where they should land, waits one second, hides the reward group
 * and starts both fly animations at once. The coin animators run together in one AnimatorSet: its
 * start tracks an event and plays a sound, and its end writes the earned amount and switches to
 * the withdraw guide. The guide loops a finger animation and wires the withdraw button to dismiss,
 * run the positive listener and track the click. Dismissing cancels the finger loop and the
 * coroutine scope that drives the delayed start.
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
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.relax.game.utils.util.DisplayUtils
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.DramaTracker
import unnamed.FeatureConfig
import unnamed.MoneyFormatter
import unnamed.RewardFlyAnimator

/**
 * 新用户提现引导弹窗.
 */
class NewUserWithdrawGuideDialog(val activity: Activity, val rewardPoint: Int) :
    BaseDialog(activity, R.layout.dialog_new_user_withdraw_guide, true) {

    /**
     * Scope on the Main dispatcher, so code launched from it can touch views directly.
     */
    private val appScope = CoroutineScope(Dispatchers.Main)

    private lateinit var mGroupReward: Group
    private lateinit var mTvEarnMoney: TextView
    private lateinit var mIvFinger: ImageView
    private lateinit var mBtnWithdraw: View

    //金币奖励相关
    private val mRewardFlyViewList: MutableList<RedRewardFlyView> = mutableListOf()
    /**
     * These points are only filled inside the post callback in initView, so code reading them must
     * not run before layout has completed.
     */
    private lateinit var mRewardAnimStartPoint: PointF
    private lateinit var mRewardAnimEndPoint: PointF
    private val mRewardFlyAnimList: MutableList<Animator> = mutableListOf()
    /**
     * Holds the five coin animators built by playRewardAnim and plays them together.
     */
    private var mAnimatorSet: AnimatorSet = AnimatorSet()
    /**
     * Kept so dismiss can stop the endlessly repeating finger animation; it stays null until the
     * withdraw guide is shown.
     */
    private var mAnimFinger: ValueAnimator? = null

    // 等级奖励相关
    private val mLevelFlyViewList: MutableList<LevelRewardFlyView> = mutableListOf()
    private lateinit var mLevelAnimStartPoint: PointF
    private lateinit var mLevelAnimEndPoint: PointF
    private val mLevelFlyAnimList: MutableList<Animator> = mutableListOf()
    /**
     * Passed with its view list and points to RewardFlyAnimator, which fills and runs it for the
     * level views.
     */
    private var mLevelAnimatorSet: AnimatorSet = AnimatorSet()

    override fun initView() {
        setDimAmount(0.8f)
        mTvEarnMoney = findViewById(R.id.tv_earn_money)
        mIvFinger = findViewById(R.id.iv_finger)
        mBtnWithdraw = findViewById(R.id.btn_withdraw)
        mGroupReward = findViewById(R.id.group_reward)
        val tvMoney = findViewById<TextView>(R.id.tv_money)
        val span = SpannableString(StringDecoder.decode(""))
        // Shrinks only the final character of the text to 0.46875 of the normal text size.
        span.setSpan(RelativeSizeSpan(0.46875f), span.length - 1, span.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tvMoney?.text = span
        val layoutMoney = findViewById<View>(R.id.layout_money)
        val levelLayout = findViewById<View>(R.id.level_layout)

        val rewardFly1 = findViewById<RedRewardFlyView>(R.id.reward_fly1)
        val rewardFly2 = findViewById<RedRewardFlyView>(R.id.reward_fly2)
        val rewardFly3 = findViewById<RedRewardFlyView>(R.id.reward_fly3)
        val rewardFly4 = findViewById<RedRewardFlyView>(R.id.reward_fly4)
        val rewardFly5 = findViewById<RedRewardFlyView>(R.id.reward_fly5)
        val levelRewardFly1 = findViewById<LevelRewardFlyView>(R.id.level_reward_fly1)
        val levelRewardFly2 = findViewById<LevelRewardFlyView>(R.id.level_reward_fly2)
        val levelRewardFly3 = findViewById<LevelRewardFlyView>(R.id.level_reward_fly3)
        val levelRewardFly4 = findViewById<LevelRewardFlyView>(R.id.level_reward_fly4)
        val levelRewardFly5 = findViewById<LevelRewardFlyView>(R.id.level_reward_fly5)
        // The !! requires all five views of each kind to exist in the layout; list order is the
        // index getSingleRewardAnim uses for staggering.
        mRewardFlyViewList.apply {
            add(rewardFly1!!)
            add(rewardFly2!!)
            add(rewardFly3!!)
            add(rewardFly4!!)
            add(rewardFly5!!)
        }
        mLevelFlyViewList.apply {
            add(levelRewardFly1!!)
            add(levelRewardFly2!!)
            add(levelRewardFly3!!)
            add(levelRewardFly4!!)
            add(levelRewardFly5!!)
        }
        // 布局完成后记录动画起止位置
        layoutMoney?.post {
            mRewardAnimStartPoint = PointF(rewardFly1.x, rewardFly1.y)
            mRewardAnimEndPoint = PointF(layoutMoney.x, layoutMoney.y)
            mLevelAnimStartPoint = PointF(levelRewardFly1.x, levelRewardFly1.y)
            levelLayout?.let {
                mLevelAnimEndPoint = PointF(it.x, it.y)
            }
            // After a one-second pause the reward group is hidden, and the coin and level
            // animations start together; the level animation gets empty callbacks.
            appScope.launch {
                delay(1000)
                mGroupReward.visibility = View.GONE
                // 金币动画
                playRewardAnim(rewardPoint)
                // 等级动画
                RewardFlyAnimator.playLevelRewardAnimation({}, {}, mLevelFlyViewList,
                    mLevelFlyAnimList, mLevelAnimatorSet, mLevelAnimStartPoint, mLevelAnimEndPoint, activity)
            }
        }
    }

    /**
     * Builds one animator per coin view, plays them all together, and hooks the set's start and
     * end to tracking, sound and the withdraw guide.
     */
    internal fun playRewardAnim(rewardPoint: Int) {
        val count = mRewardFlyViewList.size
        if (count > 0) {
            for (i in 0 until count) {
                val anim = getSingleRewardAnim(i)
                mRewardFlyAnimList.add(anim)
            }
        }
        mAnimatorSet.playTogether(mRewardFlyAnimList)
        mAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                DramaTracker.trackStatusDetails(StringDecoder.decode(""))
                playCoinSound()
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The amount is rewardCoins divided by coinRate, formatted to two decimals. For
                // example, 5000 coins at a rate of 10000 give 0.5 before formatting, followed by a
                // suffix string.
                mTvEarnMoney.text = "${MoneyFormatter.format(FeatureConfig.rewardCoins().toDouble() / FeatureConfig.coinRate(), 2)}${StringDecoder.decode("")}"
                // The withdraw guide appears only after the coin animation set has ended.
                showWithdrawGuide()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })
        mAnimatorSet.start()
    }

    /**
     * Moves linearly from the start point to the end point. The animator's interpolator shapes the
     * fraction before it reaches this evaluator, so motion along the straight line eases in and
     * out.
     */
    private class PointEvaluator : TypeEvaluator<PointF> {
        override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
            val x = startValue.x + fraction * (endValue.x - startValue.x)
            val y = startValue.y + fraction * (endValue.y - startValue.y)
            return PointF(x, y)
        }
    }

    private fun getSingleRewardAnim(index: Int): Animator {
        // Spreads the start times over 600 ms. With five views, each waits 120 ms longer than the
        // previous one, so index 4 starts at 480 ms and lands at 1080 ms.
        val delayTime = 600L / mRewardFlyViewList.size * index
        return ValueAnimator.ofObject(PointEvaluator(), mRewardAnimStartPoint, mRewardAnimEndPoint).apply {
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val point = it.animatedValue as PointF
                val fraction = it.animatedFraction
                val rewardView = mRewardFlyViewList[index]
                rewardView.x = point.x
                rewardView.y = point.y
                // Scale falls from 1.5 at the start to 1.0 at the end; at fraction 0.5 it is 1.25.
                val scale = 1.5f - 0.5f * fraction
                rewardView.scaleX = scale
                rewardView.scaleY = scale
                // Fades in over the first tenth of the motion (fraction 0.05 gives alpha 0.5),
                // then stays opaque, and hides the view once it reaches the end point.
                rewardView.alpha = when {
                    fraction < 0.1 -> 10 * fraction
                    fraction >= 1 -> 0f
                    else -> 1F
                }
            }
            duration = 600L
            startDelay = delayTime
        }
    }

    private fun playCoinSound() {
        // Each call creates a new player, which releases itself when playback completes.
        val mediaPlayer = MediaPlayer.create(context, R.raw.coin)
        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()
    }

    private fun playFingerAnim() {
        // Runs from 25 dp to 0 in 300 ms and back again, without end. The same value goes to x and
        // y, so the finger slides diagonally.
        val translateXEnd = DisplayUtils.dp2px(context, 25)
        mAnimFinger = ValueAnimator.ofInt(translateXEnd, 0).apply {
            duration = 300L
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Int
                mIvFinger.translationX = value.toFloat()
                mIvFinger.translationY = value.toFloat()
            }
            start()
        }
    }

    private fun showWithdrawGuide() {
        mIvFinger.visibility = View.VISIBLE
        playFingerAnim()
        // This dialog sets the click listener only here, once the coin animation has ended.
        mBtnWithdraw.setOnClickListener {
            // Dismiss runs first and stops the finger loop and the scope; then the positive
            // listener runs and the click is tracked.
            dismiss()
            mPositiveListener?.run()
            DramaTracker.trackStatusDetails(StringDecoder.decode(""))
        }
    }

    override fun dismiss() {
        mAnimFinger?.cancel()
        // Cancelling the scope drops a pending one-second delay, so no animation starts after the
        // dialog is closed.
        appScope.cancel()
        super.dismiss()
    }
}
