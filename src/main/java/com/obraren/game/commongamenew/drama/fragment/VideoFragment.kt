/*
 * Hosts an embedded short-video feed from the DP SDK and layers over it a money counter, a level
 * badge, a circular turn-progress reward and a lottery entry. Play and pause events from the feed
 * and ad listeners pause and resume the DramaTurnController, whose callbacks drive the progress
 * ring, the red-packet and coin fly animations and the level refresh. LotteryHelper,
 * WithdrawHelper and the lottery view model feed rewards back into FeatureConfig.money and the
 * header views. initView binds the views, captures the fly start and end points after layout and
 * creates the three helpers, while initData shows a guide and fills the header. onDestroy strips
 * listeners from the fly animators it owns and cancels them.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.graphics.PointF
import android.media.MediaPlayer
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat

import com.bumptech.glide.Glide
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPAdListener
import com.bytedance.sdk.dp.IDPDrawListener
import com.bytedance.sdk.dp.IDPWidget
import com.relax.game.utils.util.DensityUtils
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.model.LotteryViewModel
import com.obraren.game.commongamenew.drama.widget.DramaCircleProgressView
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedpacketFlyView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import unnamed.DramaConfig
import unnamed.DramaPrefs
import unnamed.DramaTracker
import unnamed.DramaTurnController
import unnamed.FeatureConfig
import unnamed.LotteryHelper
import unnamed.MoneyFormatter
import unnamed.RewardFlyAnimator
import unnamed.WithdrawHelper

/**
 * delay is passed straight to BaseFragment together with the fragment_video layout.
 */
class VideoFragment(delay: Boolean? = false) : BaseFragment(R.layout.fragment_video, delay) {

    private lateinit var levelLayout: View
    private lateinit var mMoneyView: View
    private lateinit var mIvRedpacket: ImageView
    private lateinit var mTvEarnMoney: TextView
    private lateinit var mIvFinger: ImageView
    private lateinit var mCircleProgressView: DramaCircleProgressView
    private lateinit var mTvCircleProgress: TextView
    private lateinit var mBtnTurnReceive: View
    private lateinit var mTvLotteryProgress: TextView
    /**
     * Looping finger-nudge animator; it stays null until playFingerAnim first runs, and a new one
     * is built each time the finger is shown again.
     */
    private var mAnimFinger: ValueAnimator? = null

    private lateinit var mTurnHelper: DramaTurnController
    private lateinit var mLotteryHelper: LotteryHelper
    private lateinit var mWithdrawHelper: WithdrawHelper

    /**
     * Starts true because no play event has arrived yet; pauseVideo only force-pauses the feed
     * while this is false.
     */
    private var bVideoPause = true
    /**
     * Set only when the lottery helper paused a playing video, so resumeVideo resumes just what
     * that helper paused and leaves other pauses alone.
     */
    private var bForcePause = false
    /**
     * Flips to true on the first onDPVideoPlay; until then updateTurn never starts the turn
     * animation.
     */
    private var mTurnStart = false

    private val appScope = CoroutineScope(Dispatchers.Main)

    /**
     * Stays null when the SDK factory returns null, and then every forwarded lifecycle call below
     * is skipped through the safe calls.
     */
    private var mDpWidget: IDPWidget? = null

    private var bIsLoad = false

    /**
     * Holds the three red-packet views added in initListData; the indexes match the animators
     * built by getSingleTurnRedAnim.
     */
    private val mRedPacketFlyViewList = mutableListOf<RedpacketFlyView>()

    /**
     * Holds the five coin views; each animator from getSingleRewardAnim reads the view at its own
     * index in its update listener.
     */
    private val mRewardFlyViewList = mutableListOf<RedRewardFlyView>()

    private lateinit var mRewardAnimStartPoint: PointF
    private lateinit var mRewardAnimEndPoint: PointF

    private val mRedPacketAnimList = mutableListOf<Animator>()

    private val mRewardFlyAnimList = mutableListOf<Animator>()

    private val mLotteryViewModel: LotteryViewModel by lazy {
        getActivityScopeViewModel(LotteryViewModel::class.java)
    }

    /**
     * The result does not come back here; it arrives through lotteryResult, which initView
     * observes.
     */
    private fun getLotteryProgressData() {
        mLotteryViewModel.requestLotteryProgressData()
    }

    /**
     * Interpolates linearly between the two points, because the animator's interpolator has
     * already reshaped t for easing. Example: start (0,0), end (100,200) and t 0.25 give (25,50).
     */
    private class RewardPointEvaluator : TypeEvaluator<PointF> {
        override fun evaluate(
            t: Float,
            startValue: PointF,
            endValue: PointF
        ): PointF {
            val x = startValue.x + t * (endValue.x - startValue.x)
            val y = startValue.y + t * (endValue.y - startValue.y)
            return PointF(x, y)
        }

    }

    /**
     * Spreads the start delays evenly over 600 ms using integer division. With five views, index 3
     * waits 600/5*3 = 360 ms, the last view starts at 480 ms, and every flight ends by 1080 ms.
     */
    private fun getSingleRewardAnim(index: Int): Animator {
        val timeOffset = (600L / mRewardFlyViewList.size * index)
        return ValueAnimator.ofObject(
            RewardPointEvaluator(),
            mRewardAnimStartPoint,
            mRewardAnimEndPoint
        ).apply {
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { va ->
                val point = va.animatedValue as PointF
                val fraction = va.animatedFraction

                val view = mRewardFlyViewList[index]
                view.x = point.x
                view.y = point.y

                // Shrinks from 1.5x at fraction 0 to 1.0x at fraction 1; at fraction 0.5 the scale
                // is 1.25.
                val scale = 1.5f - 0.5f * fraction
                view.scaleX = scale
                view.scaleY = scale

                // Fades in over the first tenth of the flight (fraction 0.05 gives alpha 0.5) and
                // stays opaque after that. At the end the view is hidden, so it no longer sits
                // over the target.
                if (fraction < 0.1f) {
                    view.alpha = 10 * fraction
                } else if (fraction >= 1f) {
                    view.alpha = 0f
                } else {
                    view.alpha = 1f
                }
            }
            duration = 600L
            startDelay = timeOffset
        }
    }

    /**
     * This is a var because playTurnRedAnim swaps in a new set on every play.
     */
    private var mTurnRedAnimatorSet = AnimatorSet()

    private class TurnRedPointEvaluator : TypeEvaluator<PointF> {
        override fun evaluate(
            t: Float,
            startValue: PointF,
            endValue: PointF
        ): PointF {
            val x = startValue.x + t * (endValue.x - startValue.x)
            val y = startValue.y + t * (endValue.y - startValue.y)
            return PointF(x, y)
        }

    }

    private lateinit var mTurnRedAnimStartPoint: PointF
    private lateinit var mTurnRedAnimEndPoint: PointF

    /**
     * Uses the same timing and look as getSingleRewardAnim, but over the three red-packet views:
     * 600/3 = 200 ms between starts, so index 2 waits 400 ms.
     */
    private fun getSingleTurnRedAnim(index: Int): Animator {
        val timeOffset = (600L / mRedPacketFlyViewList.size * index)
        return ValueAnimator.ofObject(
            TurnRedPointEvaluator(),
            mTurnRedAnimStartPoint,
            mTurnRedAnimEndPoint
        ).apply {
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { va ->
                val point = va.animatedValue as PointF
                val fraction = va.animatedFraction

                val view = mRedPacketFlyViewList[index]
                view.x = point.x
                view.y = point.y

                val scale = 1.5f - 0.5f * fraction
                view.scaleX = scale
                view.scaleY = scale

                if (fraction < 0.1f) {
                    view.alpha = 10 * fraction
                } else if (fraction >= 1f) {
                    view.alpha = 0f
                } else {
                    view.alpha = 1f
                }
            }
            duration = 600L
            startDelay = timeOffset
        }
    }

    private val mRewardAnimatorSet = AnimatorSet()

    private fun initDrawFragment() {
        val builder = DPWidgetDrawParams.obtain().drawChannelType(1)
        mDpWidget =
            DPSdk.factory()?.createDraw(builder.hideClose(true, null).drawChannelType(1).hideChannelName(true).hideFollow(true)
                .listener(object : IDPDrawListener() {

                    override fun onDPPageChange(position: Int, extraData: MutableMap<String, Any>?) {
                        super.onDPPageChange(position, extraData)
                    }

                    override fun onDPVideoCompletion(extraData: MutableMap<String, Any>?) {
                        super.onDPVideoCompletion(extraData)
                    }

                    // Continuing the feed also resumes the turn progress, so the ring only
                    // advances while a video plays.
                    override fun onDPVideoContinue(extraData: MutableMap<String, Any>?) {
                        super.onDPVideoContinue(extraData)

                        mTurnHelper.resumeAnimation()

                        bVideoPause = false
                    }

                    override fun onDPVideoPause(extraData: MutableMap<String, Any>?) {
                        super.onDPVideoPause(extraData)

                        mTurnHelper.pauseAnimation()

                        bVideoPause = true
                    }

                    // The first play starts the turn through updateTurn, which also checks whether
                    // the round is already full; later plays only resume the paused animation.
                    override fun onDPVideoPlay(extraData: MutableMap<String, Any>?) {
                        super.onDPVideoPlay(extraData)

                        bVideoPause = false

                        if (!mTurnStart) {
                            mTurnStart = true
                            updateTurn()
                        } else {
                            mTurnHelper.resumeAnimation()
                        }
                    }
                }).adListener(object : IDPAdListener() {
                    // Ad playback pauses and resumes the turn progress in the same way as feed
                    // videos; a finished ad leaves it paused until the next play or continue
                    // event.
                    override fun onDPAdPlayComplete(extraData: MutableMap<String, Any>?) {
                        super.onDPAdPlayComplete(extraData)

                        mTurnHelper.pauseAnimation()
                    }

                    override fun onDPAdPlayContinue(extraData: MutableMap<String, Any>?) {
                        super.onDPAdPlayContinue(extraData)

                        mTurnHelper.resumeAnimation()
                    }

                    override fun onDPAdPlayPause(extraData: MutableMap<String, Any>?) {
                        super.onDPAdPlayPause(extraData)

                        mTurnHelper.pauseAnimation()
                    }

                    override fun onDPAdPlayStart(extraData: MutableMap<String, Any>?) {
                        super.onDPAdPlayStart(extraData)

                        mTurnHelper.resumeAnimation()
                    }

                    override fun onDPAdShow(extraData: MutableMap<String, Any>?) {
                        super.onDPAdShow(extraData)
                    }
                })
            )

        // The widget fragment exists only if createDraw succeeded. The current visibility hint is
        // copied before the fragment is attached, so the child starts in the same visible state as
        // this fragment.
        val fragment = mDpWidget?.fragment
        if (fragment != null) {
            fragment.userVisibleHint = userVisibleHint
            // commitAllowingStateLoss lets the replace go through even after this fragment's state
            // has been saved, but such a transaction can be lost on restore.
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
        }
    }

    /**
     * Fills the three fly-view lists in their layout order; flyView1 is passed in from initView
     * because its position is also the start point of the red-packet flight.
     */
    private fun initListData(root: View, flyView1: RedpacketFlyView) {
        val flyView2 = root.findViewById<RedpacketFlyView>(R.id.view_fly2)
        val flyView3 = root.findViewById<RedpacketFlyView>(R.id.view_fly3)

        val reward1 = root.findViewById<RedRewardFlyView>(R.id.reward_fly1)
        val reward2 = root.findViewById<RedRewardFlyView>(R.id.reward_fly2)
        val reward3 = root.findViewById<RedRewardFlyView>(R.id.reward_fly3)
        val reward4 = root.findViewById<RedRewardFlyView>(R.id.reward_fly4)
        val reward5 = root.findViewById<RedRewardFlyView>(R.id.reward_fly5)

        val levelReward1 = root.findViewById<LevelRewardFlyView>(R.id.level_reward_fly1)
        val levelReward2 = root.findViewById<LevelRewardFlyView>(R.id.level_reward_fly2)
        val levelReward3 = root.findViewById<LevelRewardFlyView>(R.id.level_reward_fly3)
        val levelReward4 = root.findViewById<LevelRewardFlyView>(R.id.level_reward_fly4)
        val levelReward5 = root.findViewById<LevelRewardFlyView>(R.id.level_reward_fly5)

        mRedPacketFlyViewList.add(flyView1)
        mRedPacketFlyViewList.add(flyView2)
        mRedPacketFlyViewList.add(flyView3)

        mRewardFlyViewList.add(reward1)
        mRewardFlyViewList.add(reward2)
        mRewardFlyViewList.add(reward3)
        mRewardFlyViewList.add(reward4)
        mRewardFlyViewList.add(reward5)

        mLevelFlyViewList.add(levelReward1)
        mLevelFlyViewList.add(levelReward2)
        mLevelFlyViewList.add(levelReward3)
        mLevelFlyViewList.add(levelReward4)
        mLevelFlyViewList.add(levelReward5)
    }

    private fun onLotteryBtnClick() {
        mLotteryHelper.startLottery()
    }

    private fun onWithdrawBtnClick() {
        mWithdrawHelper.onWithdrawClick()
    }

    /**
     * Hands the shared coin views, animator list, animator set and points to RewardFlyAnimator,
     * along with two callbacks: the coin sound and the money refresh. The points must already have
     * been set by the posted block in initView.
     */
    private fun playAnim(reward: Int) {
        RewardFlyAnimator.playRewardAnimation({
            playCoinSound()
        }, {
            updateMoney()
        }, mRewardFlyViewList, mRewardFlyAnimList, mRewardAnimatorSet, mRewardAnimStartPoint, mRewardAnimEndPoint, reward)
    }

    /**
     * Returns without sound when isRunning is false.
     */
    private fun playCoinSound() {
        if (!isRunning) {
            return
        }

        // Each play creates its own MediaPlayer and releases it in that player's completion
        // listener, so overlapping coin sounds never share one player.
        MediaPlayer.create(requireContext(), R.raw.coin).apply { setOnCompletionListener { it.release() } }.start()
    }

    /**
     * Returns early when the finger is already visible, so repeated lottery updates do not start a
     * second looping animator.
     */
    private fun playFingerAnim() {
        if (mIvFinger.visibility == View.VISIBLE) {
            return
        }
        mIvFinger.visibility = View.VISIBLE
        val offset = DensityUtils.dpToPx(requireContext(), 15)
        // Moves from 15 dp down to 0 and back, with 350 ms per leg, on both x and y. The finger
        // keeps nudging diagonally until stopFingerAnim cancels it.
        mAnimFinger = ValueAnimator.ofInt(offset, 0).apply {
            duration = 350
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                val value = (it.animatedValue as Int).toFloat()
                mIvFinger.translationX = value
                mIvFinger.translationY = value
            }
        }
        mAnimFinger?.start()
    }

    private fun playRewardAnim(rewardMoney: Int) {
        mRewardFlyAnimList.clear()

        for (i in 0 until mRewardFlyViewList.size) {
            mRewardFlyAnimList.add(getSingleRewardAnim(i))
        }

        mRewardAnimatorSet.playTogether(mRewardFlyAnimList)
        mRewardAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                playCoinSound()
            }

            override fun onAnimationEnd(animation: Animator) {
                updateMoney()
                updateLevel()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        mRewardAnimatorSet.start()
    }

    /**
     * Labels every red-packet view with the amount in display units, builds one delayed flight per
     * view and plays them together; money and level are refreshed when the set ends. Example:
     * turnMoney 500 with a moneyRate of 10000 gives 0.05 before formatting to two places.
     */
    private fun playTurnRedAnim(turnMoney: Int) {
        for (v in mRedPacketFlyViewList) {
            v.setText(MoneyFormatter.format(turnMoney.toDouble() / FeatureConfig.moneyRate, 2))
        }

        mRedPacketAnimList.clear()

        for (i in 0 until mRedPacketFlyViewList.size) {
            mRedPacketAnimList.add(getSingleTurnRedAnim(i))
        }

        // A fresh set on each call keeps the listener added below as the set's only listener and
        // keeps earlier children out of this run.
        mTurnRedAnimatorSet = AnimatorSet()
        mTurnRedAnimatorSet.playTogether(mRedPacketAnimList)
        mTurnRedAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                playCoinSound()
            }

            override fun onAnimationEnd(animation: Animator) {
                updateMoney()
                updateLevel()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        mTurnRedAnimatorSet.start()
    }

    /**
     * Guarded because mTurnHelper is only assigned in initView; when it is not set yet, the guide
     * is skipped instead of throwing.
     */
    private fun showNewUserTurnGuide() {
        if (this::mTurnHelper.isInitialized) {
            mTurnHelper.scheduleFirstPopup()
        }
    }

    private fun showNewUserTurnRewardGuide() {
        mTurnHelper.scheduleSecondPopup()
    }

    private fun showTurnGuide() {
        if (this::mTurnHelper.isInitialized) {
            mTurnHelper.scheduleTurnGuide()
        }
    }

    private fun startTurn() {
        mTurnHelper.startAnimation()
    }

    /**
     * Hides the finger, cancels the animator and detaches all of its listeners, so a later
     * playFingerAnim builds a new animator from scratch.
     */
    private fun stopFingerAnim() {
        mIvFinger.visibility = View.GONE
        mAnimFinger?.cancel()
        mAnimFinger?.removeAllUpdateListeners()
        mAnimFinger?.removeAllListeners()
    }

    private val mLevelAnimatorSet = AnimatorSet()
    private lateinit var mLevelAnimStartPoint: PointF
    private lateinit var mLevelAnimEndPoint: PointF
    /**
     * Holds the five level badge views filled in initListData; RewardFlyAnimator flies them from
     * two thirds across the root view to the level layout.
     */
    private val mLevelFlyViewList = mutableListOf<LevelRewardFlyView>()
    private val mLevelFlyAnimList = mutableListOf<Animator>()

    /**
     * Loads the avatar only when FeatureConfig.userImage is non-empty; otherwise the image view
     * keeps whatever it already shows. The text is rebuilt from FeatureConfig.level on every call,
     * so callers such as the fly animations and withdraw completion rely on that value already
     * being current.
     */
    internal fun updateLevel() {
        val avatarView = levelLayout.findViewById<ImageView>(R.id.user_Img)
        val levelText = levelLayout.findViewById<TextView>(R.id.level_text)
        if(FeatureConfig.userImage.isNotEmpty()){
            Glide.with(requireActivity()).load(FeatureConfig.userImage).into(avatarView)
        }
        levelText.text = StringDecoder.decode("") + FeatureConfig.level
    }

    /**
     * Guarded because animation callbacks or initData can call this before initView has bound the
     * text view. Example: money 12345 with moneyRate 10000 gives 1.2345, which is then formatted
     * to two decimal places.
     */
    private fun updateMoney() {
        if (!::mTvEarnMoney.isInitialized) {
            return
        }

        mTvEarnMoney.text = MoneyFormatter.format(FeatureConfig.money.toDouble() / FeatureConfig.moneyRate, 2) + StringDecoder.decode("")
    }

    /**
     * When the count has reached the total, this shows the receive button and ends the turn
     * animation instead of restarting it. Otherwise it shows progress such as 3/10, hides the
     * button, and starts the turn only once the first video has played.
     */
    private fun updateTurn() {
        if (!::mTvCircleProgress.isInitialized) {
            return
        }

        if (DramaConfig.currentCount == DramaConfig.totalCount) {
            mTvCircleProgress.text = StringDecoder.decode("")
            mBtnTurnReceive.visibility = View.VISIBLE

            mTurnHelper.endAnimation()
        } else {
            mTvCircleProgress.text = "${DramaConfig.currentCount}/${DramaConfig.totalCount}"
            mBtnTurnReceive.visibility = View.GONE
            if (mTurnStart) {
                startTurn()
            }
        }
    }

    /**
     * Refreshes in this order: money, then turn state, then level.
     */
    private fun updateView() {
        updateMoney()
        updateTurn()
        updateLevel()
    }

    /**
     * When the user is new and DramaPrefs.newUserTurnGuide is true, the new-user guide is
     * scheduled; otherwise the regular turn guide is. Both calls go through the isInitialized
     * guard.
     */
    override fun initData() {
        if (FeatureConfig.isNewUser() && DramaPrefs.newUserTurnGuide) {
            showNewUserTurnGuide()
        } else {
            showTurnGuide()
        }

        updateView()
    }

    override fun initView() {
        view?.let {
            levelLayout = it.findViewById(R.id.level_layout)
            mMoneyView = it.findViewById(R.id.layout_money)
            mIvRedpacket = it.findViewById(R.id.iv_redpacket)
            mTvEarnMoney = it.findViewById(R.id.tv_earn_money)
            mIvFinger = it.findViewById(R.id.iv_finger)

            val flyView1 = it.findViewById<RedpacketFlyView>(R.id.view_fly1)
            initListData(it, flyView1)

            // Fly-animation points are taken once the views have been laid out
            mMoneyView.post {
                // Coins start a third of the way across and halfway down the root view, and level
                // badges start two thirds across. Each flight ends at the top-left corner of its
                // target view.
                mTurnRedAnimStartPoint = PointF(flyView1.x, flyView1.y)
                mTurnRedAnimEndPoint = PointF(mMoneyView.x, mMoneyView.y)

                mRewardAnimStartPoint = PointF(it.width / 3f, it.height / 2f)
                mRewardAnimEndPoint = PointF(mMoneyView.x, mMoneyView.y)

                mLevelAnimStartPoint = PointF(it.width / 3f * 2, it.height / 2f)
                mLevelAnimEndPoint = PointF(levelLayout.x, levelLayout.y)
            }

            it.findViewById<View>(R.id.btn_withdraw).setOnClickListener {
                onWithdrawBtnClick()
                DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
            }

            mCircleProgressView = it.findViewById(R.id.circle_progress_view)
            mTvCircleProgress = it.findViewById(R.id.tv_progress)

            mTvCircleProgress.text = "${DramaConfig.currentCount}/${DramaConfig.totalCount}"
            mBtnTurnReceive = it.findViewById(R.id.btn_receive)
            // Both the receive button and a tap on a full progress ring reset the controller's
            // popups; a ring tap before the count is full only shows a toast.
            mBtnTurnReceive.setOnClickListener {
                mTurnHelper.resetPopups()
            }

            mCircleProgressView.setOnClickListener {
                if (DramaConfig.currentCount == DramaConfig.totalCount) {
                    mTurnHelper.resetPopups()
                } else {
                    Toast.makeText(requireContext(), StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
                }
            }

            initDrawFragment()

            mTvLotteryProgress = it.findViewById(R.id.tv_lottery_progress)
            mTvLotteryProgress.setOnClickListener {
                onLotteryBtnClick()
                DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
            }
            it.findViewById<View>(R.id.iv_lottery).setOnClickListener {
                onLotteryBtnClick()
                DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
            }

            // Each non-null result updates the helper and the label. Once currentTimes reaches
            // nextTargetTimes, the label switches to its ready text and the finger guide starts;
            // otherwise the label shows the current and target counts and the finger is stopped.
            // The observer is tied to this fragment's own lifecycle, not to its view's.
            mLotteryViewModel.lotteryResult.observe(this) {
                if (it != null) {
                    // 更新数据
                    mLotteryHelper.updateProgressData(it)
                    mTvLotteryProgress.text =
                        HtmlCompat.fromHtml(if (it.currentTimes >= it.nextTargetTimes) StringDecoder.decode("") else StringDecoder.decode("") + it.currentTimes + StringDecoder.decode("") + it.nextTargetTimes,
                            HtmlCompat.FROM_HTML_MODE_LEGACY)
                    if (it.currentTimes >= it.nextTargetTimes) {
                        playFingerAnim()
                    } else {
                        stopFingerAnim()
                    }
                }
            }

            // Reward amounts are added to FeatureConfig.money before the fly animation starts, so
            // the money refresh at its end shows the new total.
            mLotteryHelper = LotteryHelper(requireActivity(), listener = object : LotteryHelper.Listener {
                override fun onAddReward(rewardAmount: Int) {
                    FeatureConfig.money = (FeatureConfig.money + rewardAmount)
                    
                    playAnim(rewardAmount)
                }

                override fun onRequestProgress() {
                    getLotteryProgressData()
                }

                override fun onLevelReward() {
                    RewardFlyAnimator.playLevelRewardAnimation({
                    }, {
                        updateLevel()
                    }, mLevelFlyViewList, mLevelFlyAnimList, mLevelAnimatorSet, mLevelAnimStartPoint, mLevelAnimEndPoint, requireActivity())
                }

                // Pauses the feed only while it is playing and records that in bForcePause;
                // resumeVideo undoes only that pause.
                override fun pauseVideo() {
                    if (!bVideoPause) {
                        mDpWidget?.fragment?.onPause()
                        bForcePause = true
                    }
                }

                override fun resumeVideo() {
                    if (bForcePause) {
                        mDpWidget?.fragment?.onResume()
                        bForcePause = false
                    }
                }
            }, StringDecoder.decode(""))

            mWithdrawHelper = WithdrawHelper(requireActivity(), listener = object : WithdrawHelper.Listener {
                override fun onComplete() {
                    updateMoney()
                    updateLevel()
                }
            })

            // onProgress drives the ring, onRewardStep flies coins and level badges together,
            // onTurnReward finishes a round, and onTurnReset clears the full state and hides the
            // receive button.
            mTurnHelper = DramaTurnController(requireActivity(), mCircleProgressView, object : DramaTurnController.Listener {
                override fun onProgress(progress: Float) {
                    mCircleProgressView.setProgress(progress)
                }

                override fun onRewardStep(money: Int) {
                    playAnim(money)

                    RewardFlyAnimator.playLevelRewardAnimation({

                    }, {
                        updateLevel()
                    }, mLevelFlyViewList, mLevelFlyAnimList, mLevelAnimatorSet, mLevelAnimStartPoint, mLevelAnimEndPoint, requireActivity())
                }

                // The count text is refreshed before the red packets fly. When the round is full,
                // the ready text and the receive button replace it and the popups reset; otherwise
                // the next turn starts at once.
                override fun onTurnReward(money: Int) {
                    mTvCircleProgress.text = "${DramaConfig.currentCount}/${DramaConfig.totalCount}"

                    playTurnRedAnim(money)

                    if (DramaConfig.currentCount == DramaConfig.totalCount) {
                        mTvCircleProgress.text = StringDecoder.decode("")
                        mBtnTurnReceive.visibility = View.VISIBLE

                        mTurnHelper.resetPopups()
                    } else {
                        startTurn()
                    }
                }

                override fun onTurnReset() {
                    mTvCircleProgress.text = "${DramaConfig.currentCount}/${DramaConfig.totalCount}"
                    mBtnTurnReceive.visibility = View.GONE
                }

                override fun onRequestProgress() {
                    getLotteryProgressData()
                }
            })
            // Sets the level text directly here; updateLevel below sets the same text and also
            // loads the avatar.
            val levelText = levelLayout.findViewById<TextView>(R.id.level_text)
            levelText.text = StringDecoder.decode("") + FeatureConfig.level
            levelLayout.setOnClickListener { v ->
                onWithdrawBtnClick()
                DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
            }
        }

        updateLevel()
    }

    /**
     * Listeners are removed before cancel because cancelling an animator still fires
     * onAnimationEnd, which would refresh money and level views on a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (anim in mRedPacketAnimList) {
            (anim as ValueAnimator).removeAllUpdateListeners()
            anim.removeAllListeners()
            anim.cancel()
        }

        for (anim in mRewardFlyAnimList) {
            (anim as ValueAnimator).removeAllUpdateListeners()
            anim.removeAllListeners()
            anim.cancel()
        }

        mTurnRedAnimatorSet.removeAllListeners()
        mTurnRedAnimatorSet.cancel()

        mRewardAnimatorSet.removeAllListeners()
        mRewardAnimatorSet.cancel()

        stopFingerAnim()
    }

    /**
     * Forwards the hidden state to the feed fragment and tracks a page view whenever this fragment
     * is shown. When hidden, it notifies the controller, which may not exist yet, hence the guard.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mDpWidget?.fragment?.onHiddenChanged(hidden)

        if (!hidden) {
            DramaTracker.trackTitleOnly(StringDecoder.decode(""))
        }

        if (hidden) {
            if (this::mTurnHelper.isInitialized) {
                mTurnHelper.onHidden()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Pauses the embedded feed fragment directly along with this fragment.
        mDpWidget?.fragment?.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Resumes the embedded feed fragment directly along with this fragment.
        mDpWidget?.fragment?.onResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Keeps the feed's visibility hint in step with this fragment after the first copy made in
        // initDrawFragment.
        mDpWidget?.fragment?.userVisibleHint = isVisibleToUser
    }
}
