/*
 * Shows a vertically paged feed of drama episodes with ad slots mixed in, plays the episode
 * snapped on screen through either the DPSdk drama widget or a KsTubePage, and runs the reward UI
 * around it: a progress turn, a lottery, withdrawals and flying coin and level animations.
 * initData builds mDramaDetailList once, and initView binds the views, the RecyclerView with its
 * PagerSnapHelper, and the helpers. When a scroll settles, the adapter's curPosition is set and a
 * rebind runs; the adapter's convert callback then reaches onPageShow, which loads an ad or starts
 * a drama. Player callbacks flip bVideoPause, pause or resume the turn animation, and show or hide
 * the pause overlay. Finishing an episode opens the detail screen, whose result refreshes
 * collections, views and the row's episode index; onDestroy cancels the animators, players and
 * coroutine scope.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDramaDetailParams
import com.bytedance.sdk.dp.IDPDramaListener
import com.bytedance.sdk.dp.IDPWidget
import com.google.gson.Gson
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentPage
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsTubePage
import com.kwad.sdk.api.tube.KSTubeChannelData
import com.kwad.sdk.api.tube.KSTubeParam
import com.relax.game.business.ad.AdPreloader
import com.relax.game.utils.util.ScreenUtil
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.Strings
import com.obraren.game.commongamenew.drama.activity.DramaDetailActivity
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.adapter.DramaDetailAdapter
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.data.DramaDetailItem
import com.obraren.game.commongamenew.drama.dialog.DialogSlideGuide
import com.obraren.game.commongamenew.drama.model.DramaViewModel
import com.obraren.game.commongamenew.drama.model.LotteryViewModel
import com.obraren.game.commongamenew.drama.widget.DramaCircleProgressView
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedpacketFlyView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.DramaNavigator
import unnamed.DramaTracker
import unnamed.DramaTurnController
import unnamed.EventLogger
import unnamed.FeedWindowHelper
import unnamed.WithdrawHelper
import unnamed.DramaPrefs
import unnamed.DramaConfig
import unnamed.FeatureConfig
import unnamed.RewardFlyAnimator
import unnamed.LotteryHelper
import unnamed.MoneyFormatter
import unnamed.WithdrawLauncher

/**
 * 短剧Feed页
 */
class DramaFeedFragment(delay: Boolean? = false) :
    BaseFragment(R.layout.fragment_drama_feed, delay) {

    /**
     * Set from onHiddenChanged, but only while isRunning. Both play-start callbacks read it to
     * call FeedWindowHelper when a video starts while the fragment is hidden.
     */
    private var bIsHidden = false
    /**
     * Set only when LotteryHelper asks for a pause while a video is playing. resumeVideo resumes
     * only when this flag is set, so a video the user paused by hand stays paused.
     */
    private var bForcePause = false
    /**
     * Makes the list-building branch of initData run once. Later initData calls only refresh
     * episode indexes from the play records.
     */
    private var bIsLoad = false
    /**
     * The DPSdk widget for the row now playing. It is destroyed before playCsjDrama creates its
     * replacement, and again in onDestroy.
     */
    private var mDpWidget: IDPWidget? = null
    private val TAG = DramaFeedFragment::class.java.simpleName

    // 视图
    private lateinit var mCircleProgressView: DramaCircleProgressView // 转盘进度
    private lateinit var mTvLotteryProgress: TextView // 抽奖进度
    private lateinit var mBtnTurnReceive: View // 领取红包按钮
    private lateinit var mTvCircleProgress: TextView // 转盘进度

    // 列表
    private lateinit var mRcyDramaDetail: RecyclerView
    /**
     * Built over mDramaDetailList and mCollectList. Its curPosition field decides which row's
     * convert callback starts playback.
     */
    private lateinit var mDramaDetailAdapter: DramaDetailAdapter
    /**
     * Snaps the list so one row fills the screen; the scroll listener then reads the first
     * completely visible row.
     */
    private lateinit var mPagerSnapHelper: PagerSnapHelper
    /**
     * Overlay shown while a video is paused. Its banner goes into mPauseFeedAdContainer, which
     * hidePauseDialog empties.
     */
    private lateinit var mPauseView: View
    private lateinit var mPauseFeedAdContainer: ViewGroup

    // 动画视图
    private lateinit var mMoneyView: View // 金额View
    private lateinit var levelLayout: View // 等级View
    private lateinit var mIvRedpacket: ImageView // 红包动画
    private lateinit var mIvFinger: ImageView // 手指动画
    private var mAnimFinger: ValueAnimator? = null // 手指晃动动画

    // 金钱
    private lateinit var mTvEarnMoney: TextView // 赚取的金额

    // 数据源
    private val mDramaDetailList = mutableListOf<DramaDetailItem>()
    /**
     * Rebuilt from DramaConfig.getCollectRecords by getCollectData and edited in place by the
     * collect button. Membership is tested with contains, so it depends on DramaDetailItem
     * equality.
     */
    private val mCollectList = mutableListOf<DramaDetailItem>()

    // 抽奖工具类
    private lateinit var mLotteryHelper: LotteryHelper
    /**
     * Both view models are resolved on first use, so they are not touched until a callback or
     * observer needs them.
     */
    private val mLotteryViewModel by lazy {
        getActivityScopeViewModel(LotteryViewModel::class.java)
    }
    private val mDramaViewModel by lazy {
        getActivityScopeViewModel(DramaViewModel::class.java)
    }
    /**
     * Runs on the main thread. onDestroy cancels it, which also drops a notification-launch job
     * that is still in its delay.
     */
    private val appScope = CoroutineScope(Dispatchers.Main)
    /**
     * Set each time a drama row is shown. Both players' isNeedBlock checks compare episodes
     * against its index, and onActivityResult uses that index as the default when no new one comes
     * back.
     */
    private var mCurrentDrama: DramaBean? = null
    /**
     * The widget's fragment. onPause, onResume and onHiddenChanged forward to it, because it lives
     * inside a RecyclerView row rather than following this fragment's lifecycle by itself.
     */
    private var mDpFragment: Fragment? = null

    // 动画相关
    private lateinit var mRewardAnimStartPoint: PointF // 奖励动画起始点
    private lateinit var mRewardAnimEndPoint: PointF // 奖励动画结束点
    private val mRedPacketFlyViewList = mutableListOf<RedpacketFlyView>() // 转盘红包球View列表
    private val mRedPacketAnimList = mutableListOf<Animator>() // 转盘红包球动画列表
    private val mRewardFlyViewList = mutableListOf<RedRewardFlyView>() // 奖励动画View列表
    private val mRewardFlyAnimList = mutableListOf<Animator>() // 奖励动画列表
    /**
     * Replaced with a new set on every playTurnRedAnim call; onDestroy cancels whichever set is
     * current.
     */
    private var mTurnRedAnimatorSet = AnimatorSet() // 转盘红包动画
    private lateinit var mTurnRedAnimEndPoint: PointF // 转盘红包动画结束点
    private lateinit var mTurnRedAnimStartPoint: PointF // 转盘红包动画起始点

    // 等级相关
    private lateinit var mLevelAnimStartPoint: PointF // 等级动画起始点
    private lateinit var mLevelAnimEndPoint: PointF // 等级动画结束点
    private val mLevelFlyViewList = mutableListOf<LevelRewardFlyView>() // 等级动画View列表
    private val mLevelFlyAnimList = mutableListOf<Animator>() // 等级动画列表

    // 视频是否暂停
    private var bVideoPause = true

    // 红包转盘
    private lateinit var mTurnHelper: DramaTurnController

    // 用户提现
    private lateinit var mWithdrawHelper: WithdrawHelper

    // 组合动画
    private var mRewardAnimatorSet = AnimatorSet() // 奖励动画
    private var mLevelAnimatorSet = AnimatorSet() // 等级动画

    /**
     * 是否开始
     */
    private var mTurnStart = false

    /**
     * 快手视频播放
     */
    private var mKsTubePage: KsTubePage? = null
    /**
     * Both request codes get the same handling in onActivityResult. The NEXT_INDEX one is used
     * when an episode finishes in the feed.
     */
    private val REQUEST_CODE_DETAIL = 1000
    private val REQUEST_CODE_DETAIL_NEXT_INDEX = 1001
    /**
     * Starts at -1 so the first settled scroll, at row 0, counts as a new page. onPageShow updates
     * it, and onActivityResult writes the returned episode index into this row.
     */
    private var mLastPosition = -1

    /**
     * 收藏
     */
    private fun collect(dramaDetailItem: DramaDetailItem) {
        // Only persists the change through the view model; the click handler updates mCollectList
        // itself.
        mDramaViewModel.collectDrama(dramaDetailItem)
    }

    /**
     * 获取收藏数据
     */
    private fun getCollectData() {
        // Each stored record is turned into a DramaDetailItem by a Gson round trip through JSON,
        // so fields carry over by matching JSON names. Clearing first keeps repeated calls from
        // piling up duplicates.
        val gson = Gson()
        mCollectList.clear()
        DramaConfig.getCollectRecords().forEach {
            mCollectList.add(gson.fromJson(gson.toJson(it), DramaDetailItem::class.java))
        }
    }

    /**
     * 取消收藏
     */
    private fun unCollect(dramaDetailItem: DramaDetailItem) {
        mDramaViewModel.unCollectDrama(dramaDetailItem)
    }

    /**
     * 获取抽奖进度
     */
    private fun getLotteryProgressData() {
        mLotteryViewModel.requestLotteryProgressData()
    }

    /**
     * 获取转盘红包球动画
     */
    private fun getSingleTurnRedAnim(index: Int): Animator {
        // The start delays stagger the balls across the duration. With three fly views the step is
        // 600 / 3 = 200 ms, so balls 0, 1 and 2 start at 0, 200 and 400 ms. Each ball shrinks from
        // 1.5x to 1x on its way to the money view. It fades in over the first tenth of its run
        // (fraction 0.05 gives alpha 0.5), stays fully opaque, and drops to alpha 0 at fraction 1
        // so it vanishes on arrival.
        val duration = 600L
        val delay = duration / mRedPacketFlyViewList.size * index
        val animator =
            ValueAnimator.ofObject(
                PointFEvaluator(),
                mTurnRedAnimStartPoint,
                mTurnRedAnimEndPoint
            )
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { animation ->
            val pointF = animation.animatedValue as PointF
            val fraction = animation.animatedFraction
            val flyView = mRedPacketFlyViewList[index]
            flyView.x = pointF.x
            flyView.y = pointF.y
            flyView.scaleX = 1.5f - 0.5f * fraction
            flyView.scaleY = 1.5f - 0.5f * fraction
            if (fraction < 0.1) {
                flyView.alpha = 10 * fraction
            } else if (fraction >= 1) {
                flyView.alpha = 0F
            } else {
                flyView.alpha = 1F
            }
        }
        animator.duration = duration
        animator.startDelay = delay
        return animator
    }

    /**
     * 处理通知跳转
     */
    private fun handleNotificationLaunch() {
        // Waits 2 s on the main scope, then stops if the fragment is no longer running. The first
        // extra opens the lottery only once the lottery count has reached its target; the second
        // opens it unconditionally. If both extras are present, drawLottery can be called twice.
        appScope.launch {
            delay(2000)
            if (!isRunning) return@launch
            val intent = requireActivity().intent
            if (intent.hasExtra(Strings.get(""))) {
                if (FeatureConfig.getLotteryCount() >= FeatureConfig.getLotteryTarget()) {
                    onLotteryBtnClick()
                }
            }
            if (intent.hasExtra(Strings.get(""))) {
                onLotteryBtnClick()
            }
        }
    }

    /**
     * 隐藏暂停弹窗
     */
    private fun hidePauseDialog() {
        // Does nothing when the overlay is already hidden. Removing the container's views drops
        // the banner that showPauseDialog loaded.
        if (!isRunning) return
        if (mPauseView.visibility == View.VISIBLE) {
            mPauseView.visibility = View.GONE
            mPauseFeedAdContainer.removeAllViews()
        }
    }

    /**
     * 抽奖
     */
    private fun onLotteryBtnClick() {
        // mLotteryHelper is assigned late in initView, so calls arriving before then are ignored
        // instead of reading an unset lateinit.
        if (::mLotteryHelper.isInitialized) {
            mLotteryHelper.drawLottery()
        }
    }

    private fun onPageAd(position: Int, lastPosition: Int, view: View) {
        // Only rows whose layout has an ad_container get a banner. DramaFeedRewardListener
        // receives the banner's callbacks.
        val container = view.findViewById<ViewGroup>(R.id.ad_container)
        container?.let {
            AdLoader.loadBannerAd(requireActivity(), it, Strings.get(""), DramaFeedRewardListener())
        }
    }

    private fun onPageDrama(position: Int, item: DramaDetailItem, view: View) {
        // mCurrentDrama is set before the player starts so the isNeedBlock checks see the new
        // episode. A videoSource matching neither branch leaves the row without a player.
        mCurrentDrama = item
        if (item.videoSource == Strings.get("")) {
            playCsjDrama(position, item, view)
        } else if (item.videoSource == Strings.get("")) {
            playKsDrama(position, item, view)
        }
    }

    private fun onPageShow(position: Int, item: DramaDetailItem, view: View) {
        // Clears an overlay left over from the previous page before the new row takes over. Rows
        // with itemType 2 are the ad placeholders inserted by initData.
        hidePauseDialog()
        if (item.itemType == 2) {
            onPageAd(position, mLastPosition, view)
        } else {
            onPageDrama(position, item, view)
        }
        mLastPosition = position
    }

    /**
     * 提现
     */
    private fun onWithdrawBtnClick() {
        mWithdrawHelper.openWithdraw()
    }

    /**
     * 播放金币音效
     */
    fun playCoinSound() {
        // Each call creates its own MediaPlayer, and that player releases itself when playback
        // completes. Overlapping coins therefore play at the same time.
        if (!isRunning) return
        MediaPlayer.create(context, R.raw.coin).apply { setOnCompletionListener { it.release() } }.start()
    }

    /**
     * 穿山甲短剧播放
     */
    private fun playCsjDrama(position: Int, item: DramaDetailItem, view: View) {
        // The feed item is turned into a DPDrama by a Gson round trip through JSON. The previous
        // widget is destroyed first so only one DPSdk player exists. The new widget's fragment
        // replaces whatever is in this row's container, and commitAllowingStateLoss lets the swap
        // commit even after state has been saved.
        val container = view.findViewById<FrameLayout>(R.id.fragment_container)
        val gson = Gson()
        val drama = gson.fromJson(gson.toJson(item), DPDrama::class.java)
        val params = DPWidgetDramaDetailParams.obtain().drama(drama)
            .hideClose(true, null)
            .bottomOffset(5)
            .listener(object : IDPDramaListener() {
                override fun isNeedBlock(dpDrama: DPDrama?, index: Int, map: MutableMap<String, Any>?): Boolean {
                    val bean = mCurrentDrama
                    // Lets through only the episode whose index equals the current drama's index;
                    // every other episode is blocked, and so is every episode when mCurrentDrama
                    // is null.
                    return !(bean != null && index == bean.index)
                }

                override fun onDPPageChange(position: Int, map: MutableMap<String, Any>?) {
                    super.onDPPageChange(position, map)
                    val json = JSONObject(map as Map<*, *>)
                    EventLogger.log(TAG, Strings.get("") + json)
                }

                override fun onDPVideoCompletion(map: MutableMap<String, Any>?) {
                    super.onDPVideoCompletion(map)
                    // Moves to the next episode unless this is the last one. With index 3 and
                    // total 10 the detail screen opens on episode 4; with index 10 of 10 it
                    // reopens episode 10.
                    val next = if (item.index < item.total) item.index + 1 else item.index
                    DramaNavigator.openDetail(
                        this@DramaFeedFragment,
                        REQUEST_CODE_DETAIL_NEXT_INDEX,
                        item,
                        "",
                        next
                    )
                }

                override fun onDPVideoContinue(map: MutableMap<String, Any>?) {
                    super.onDPVideoContinue(map)
                    EventLogger.log(TAG, Strings.get(""))
                    // Resuming clears the pause flag, restarts the turn animation and removes the
                    // pause overlay, mirroring onDPVideoPause below.
                    bVideoPause = false
                    mTurnHelper.resumeAnimation()
                    hidePauseDialog()
                }

                override fun onDPVideoPause(map: MutableMap<String, Any>?) {
                    super.onDPVideoPause(map)
                    EventLogger.log(TAG, Strings.get(""))
                    bVideoPause = true
                    mTurnHelper.pauseAnimation()
                    showPauseDialog()
                }

                override fun onDPVideoPlay(map: MutableMap<String, Any>?) {
                    super.onDPVideoPlay(map)
                    EventLogger.log(TAG, Strings.get(""))
                    bVideoPause = false
                    if (bIsHidden) {
                        FeedWindowHelper.onVideoPlayWhenHidden(requireContext())
                    }
                    showSlideGuide()
                    hidePauseDialog()
                    // The first play ever starts the turn through updateTurn, which also shows the
                    // receive button if the turn is already full; later plays only resume the
                    // paused animation.
                    if (!mTurnStart) {
                        mTurnStart = true
                        updateTurn()
                    } else {
                        mTurnHelper.resumeAnimation()
                    }
                    DramaTracker.trackDramaView(Strings.get(""), Strings.get(""), item)
                }
            })
        mDpWidget?.destroy()
        val widget = DPSdk.factory()?.createDramaDetail(params)
        mDpWidget = widget
        val fragment = widget?.fragment
        mDpFragment = fragment
        if (fragment != null) {
            childFragmentManager.beginTransaction().replace(container.id, fragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * 播放手指动画
     */
    private fun playFingerAnim() {
        // Returning while the finger is visible keeps a second infinite animator from stacking on
        // the first.
        if (mIvFinger.visibility == View.VISIBLE) return
        mIvFinger.visibility = View.VISIBLE
        // Moves the finger diagonally from 15 dp back to 0 and reverses, forever, taking 350 ms
        // each way.
        mAnimFinger = ValueAnimator.ofInt(ScreenUtil.dp2px(requireContext(), 15), 0)
        mAnimFinger?.duration = 350L
        mAnimFinger?.repeatMode = ValueAnimator.REVERSE
        mAnimFinger?.repeatCount = ValueAnimator.INFINITE
        mAnimFinger?.interpolator = LinearInterpolator()
        mAnimFinger?.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            mIvFinger.translationX = value.toFloat()
            mIvFinger.translationY = value.toFloat()
        }
        mAnimFinger?.start()
    }

    /**
     * 快手短剧播放
     */
    private fun playKsDrama(position: Int, item: DramaDetailItem, view: View) {
        val container = view.findViewById<FrameLayout>(R.id.fragment_container)
        // The scene's position id is parsed from a configured string. The tube param turns off the
        // SDK's unlock tip dialog, its auto-opened play page and its panel entry.
        val scene = KsScene.Builder(Strings.get("").toLong()).build()
        val param = KSTubeParam.obtain().setDisableUnLockTipDialog(true)
            .setDisableAutoOpenPlayPage(true)
            .setDisableShowTubePanelEntry(true)
        // Destroys the previous page first so only one KsTubePage is live.
        mKsTubePage?.destroy()
        val page = KsAdSDK.getLoadManager().loadTubePage(scene, param)
        mKsTubePage = page
        if (page != null) {
            page.setPageListener(object : KsContentPage.PageListener {
                override fun onPageEnter(contentItem: KsContentPage.ContentItem?) {
                    EventLogger.log(TAG, Strings.get(""))
                }

                override fun onPageLeave(contentItem: KsContentPage.ContentItem?) {
                    EventLogger.log(TAG, Strings.get(""))
                }

                override fun onPagePause(contentItem: KsContentPage.ContentItem?) {
                    EventLogger.log(TAG, Strings.get(""))
                }

                override fun onPageResume(contentItem: KsContentPage.ContentItem?) {
                    EventLogger.log(TAG, Strings.get(""))
                }
            })
            page.setVideoListener(object : KsContentPage.VideoListener {
                override fun onVideoPlayCompleted(contentItem: KsContentPage.ContentItem?) {
                    // Same next-episode rule as the DPSdk completion callback: index + 1 unless
                    // the episode is already the last.
                    val next = if (item.index < item.total) item.index + 1 else item.index
                    DramaNavigator.openDetail(
                        this@DramaFeedFragment,
                        REQUEST_CODE_DETAIL_NEXT_INDEX,
                        item,
                        "",
                        next
                    )
                }

                override fun onVideoPlayPaused(contentItem: KsContentPage.ContentItem?) {
                    EventLogger.log(TAG, Strings.get(""))
                    bVideoPause = true
                    mTurnHelper.pauseAnimation()
                    showPauseDialog()
                }

                override fun onVideoPlayResume(contentItem: KsContentPage.ContentItem?) {
                    EventLogger.log(TAG, Strings.get(""))
                    bVideoPause = false
                    mTurnHelper.resumeAnimation()
                    hidePauseDialog()
                }

                override fun onVideoPlayStart(contentItem: KsContentPage.ContentItem?) {
                    EventLogger.log(TAG, Strings.get(""))
                    bVideoPause = false
                    if (bIsHidden) {
                        FeedWindowHelper.onVideoPlayWhenHidden(requireContext())
                    }
                    showSlideGuide()
                    if (!mTurnStart) {
                        mTurnStart = true
                        updateTurn()
                    } else {
                        mTurnHelper.resumeAnimation()
                    }
                    hidePauseDialog()
                    DramaTracker.trackDramaView(Strings.get(""), Strings.get(""), item)
                }

                override fun onVideoPlayError(contentItem: KsContentPage.ContentItem?, what: Int, extra: Int) {}
            })
            page.setPageInteractListener(object : KsTubePage.InteractListener {
                // Unlike the DPSdk check, this one compares nullable values. When both the episode
                // number and mCurrentDrama are null, they compare equal and the episode is
                // allowed.
                override fun isNeedBlock(contentItem: KsContentPage.ContentItem?): Boolean {
                    // 只允许播放当前集
                    return contentItem?.tubeData?.episodeNumber != mCurrentDrama?.index
                }

                override fun onTubeChannelClick(channelData: KSTubeChannelData?) {}

                override fun showAdIfNeeded(
                    activity: Activity?,
                    contentItem: KsContentPage.ContentItem?,
                    callback: KsTubePage.RewardCallback?
                ) {
                }
            })
            // Requests only this item's id. The listener also gets the page, this fragment and the
            // row's container.
            mKsTubePage?.requestTube(
                mutableListOf(item.id),
                DramaTubeLoadListener(item, page, this, container)
            )
        }
    }

    /**
     * 播放转盘红包球动画
     */
    private fun playTurnRedAnim(rewardPoint: Int) {
        // Every ball shows the reward converted to money with two decimals. For example, 300
        // points at an exchange rate of 100 gives 3.0.
        for (flyView in mRedPacketFlyViewList) {
            flyView.setText(
                MoneyFormatter.format(rewardPoint.toDouble() / FeatureConfig.getExchangeRate(), 2)
            )
        }
        // The animator list is rebuilt for each reward so that onDestroy's loop sees the animators
        // of the latest run.
        mRedPacketAnimList.clear()
        for (i in 0 until mRedPacketFlyViewList.size) {
            mRedPacketAnimList.add(getSingleTurnRedAnim(i))
        }
        mTurnRedAnimatorSet = AnimatorSet()
        mTurnRedAnimatorSet.playTogether(mRedPacketAnimList)
        // The coin sound plays when the set starts, and the money text is updated only when it
        // ends, so the displayed balance changes as the balls arrive.
        mTurnRedAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                updateMoney()
            }

            override fun onAnimationStart(animation: Animator) {
                playCoinSound()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        mTurnRedAnimatorSet.start()
    }

    /**
     * 新用户转盘引导
     */
    private fun showNewUserTurnGuide() {
        // All three guide methods skip the call until initView has created mTurnHelper.
        if (::mTurnHelper.isInitialized) {
            mTurnHelper.showNewUserGuide()
        }
    }

    /**
     * 新用户转盘奖励引导
     */
    private fun showNewUserTurnRewardGuide() {
        if (::mTurnHelper.isInitialized) {
            mTurnHelper.showNewUserRewardGuide()
        }
    }

    /**
     * 显示暂停弹窗
     */
    private fun showPauseDialog() {
        if (!isRunning) return
        // A banner loads only when the overlay goes from hidden to visible, so repeated pause
        // callbacks don't reload it.
        if (mPauseView.visibility != View.VISIBLE) {
            mPauseView.visibility = View.VISIBLE
            AdLoader.loadBannerAd(requireActivity(), mPauseFeedAdContainer, Strings.get(""))
        }
    }

    /**
     * 显示滑动引导
     */
    private fun showSlideGuide() {
        // A one-time guide: the flag is cleared right after the dialog shows, so later plays skip
        // it.
        if (DramaPrefs.getDramaFeedSlideGuide()) {
            DialogSlideGuide(requireActivity()).show()
            DramaPrefs.setDramaFeedSlideGuide(false)
        }
    }

    /**
     * 转盘引导
     */
    private fun showTurnGuide() {
        if (::mTurnHelper.isInitialized) {
            mTurnHelper.showGuide()
        }
    }

    /**
     * 开始转盘
     */
    private fun startTurn() {
        // Expects mTurnHelper to exist; updateTurn is the only caller, and only after mTurnStart
        // is set.
        mTurnHelper.start()
    }

    /**
     * 停止手指动画
     */
    private fun stopFingerAnim() {
        // Hiding the finger also lets playFingerAnim build a new animator next time, because its
        // visibility check no longer returns early. Removing the listeners stops the cancelled
        // animator from moving the view again.
        mIvFinger.visibility = View.GONE
        mAnimFinger?.cancel()
        mAnimFinger?.removeAllUpdateListeners()
        mAnimFinger?.removeAllListeners()
    }

    /**
     * 刷新播放记录
     */
    private fun updateHistoryData() {
        for (item in mDramaDetailList) {
            // Matches each row against the play records through equality of the record type, then
            // copies the watched episode into the row's index.
            val index = DramaConfig.getDramaRecords().indexOf(item.convertToDramaRecord())
            if (index >= 0) {
                item.index = DramaConfig.getDramaRecords()[index].watchEpisode
            }
        }
    }

    /**
     * 刷新等级
     */
    fun updateLevel() {
        // Returns early when called before initView has bound the layout, as it can be from
        // onResume or helper callbacks.
        if (!::levelLayout.isInitialized) return
        val userImg = levelLayout.findViewById<ImageView>(R.id.user_Img)
        val levelText = levelLayout.findViewById<TextView>(R.id.level_text)
        // An empty avatar URL leaves the current image in place.
        if (FeatureConfig.getAvatarUrl().isNotEmpty()) {
            Glide.with(requireActivity()).load(FeatureConfig.getAvatarUrl()).into(userImg)
        }
        levelText.text = Strings.get("") + FeatureConfig.getLevel()
    }

    /**
     * 刷新金额
     */
    fun updateMoney() {
        if (!::mTvEarnMoney.isInitialized) return
        // Converts the stored reward points to money with two decimals before adding the suffix.
        // For example, 12345 points at a rate of 10000 gives 1.2345, shown rounded to two places.
        mTvEarnMoney.text = MoneyFormatter.format(
            FeatureConfig.getRewardPoints().toDouble() / FeatureConfig.getExchangeRate(),
            2
        ) + Strings.get("")
    }

    private fun updateView() {
        // Refreshes the money text, the level badge and the turn progress together; initData and
        // onActivityResult both call it.
        updateMoney()
        updateLevel()
        updateTurn()
    }

    /**
     * 处理Bundle数据
     */
    override fun handleIntent() {
        super.handleIntent()
        // Adds the delayed notification check to the base class's intent handling.
        handleNotificationLaunch()
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // The list is built only on the first call; dramas from one video source are left out, and
        // the rest take their watched episode from the play records.
        if (!bIsLoad) {
            bIsLoad = true
            val dramaBeanList = DramaConfig.getDramaMap()[Strings.get("")] ?: emptyList()
            dramaBeanList.forEach {
                if (it.videoSource != Strings.get("")) {
                    val recordIndex = DramaConfig.getDramaRecords().indexOf(it)
                    if (recordIndex >= 0) it.index = DramaConfig.getDramaRecords()[recordIndex].watchEpisode
                    val item = it.convertToDramaDetail()
                    if (it.videoSource == Strings.get("")) {
                        item.itemType = 0
                    } else if (it.videoSource == Strings.get("")) {
                        item.itemType = 1
                    }
                    mDramaDetailList.add(item)
                }
            }
            // 添加广告位数据
            var index: Int = DramaConfig.getEpisodeInterval() - 1
            while (index > 0 && index < mDramaDetailList.size) {
                mDramaDetailList.add(index, DramaDetailItem(itemType = 2))
                index += DramaConfig.getEpisodeInterval()
            }
            // 数据更新
            if (::mDramaDetailAdapter.isInitialized) {
                mDramaDetailAdapter.notifyDataSetChanged()
            }
        } else {
            updateHistoryData()
        }
        updateView()
    }

    /**
     * 初始化视图
     */
    override fun initView() {
        // Nothing is bound when the view is null, and the lateinit views then stay unset.
        view?.let { view ->
            // 红包动画以及手指动画
            mMoneyView = view.findViewById(R.id.layout_money)
            levelLayout = view.findViewById(R.id.level_layout)
            mTvEarnMoney = view.findViewById(R.id.tv_earn_money)
            mIvRedpacket = view.findViewById(R.id.iv_redpacket)
            mIvFinger = view.findViewById(R.id.iv_finger)
            mPauseView = view.findViewById(R.id.pause_view)
            mPauseFeedAdContainer = view.findViewById(R.id.ad_container)
            val fly1 = view.findViewById<RedpacketFlyView>(R.id.view_fly1)
            val fly2 = view.findViewById<RedpacketFlyView>(R.id.view_fly2)
            val fly3 = view.findViewById<RedpacketFlyView>(R.id.view_fly3)
            val reward1 = view.findViewById<RedRewardFlyView>(R.id.reward_fly1)
            val reward2 = view.findViewById<RedRewardFlyView>(R.id.reward_fly2)
            val reward3 = view.findViewById<RedRewardFlyView>(R.id.reward_fly3)
            val reward4 = view.findViewById<RedRewardFlyView>(R.id.reward_fly4)
            val reward5 = view.findViewById<RedRewardFlyView>(R.id.reward_fly5)
            val levelReward1 = view.findViewById<LevelRewardFlyView>(R.id.level_reward_fly1)
            val levelReward2 = view.findViewById<LevelRewardFlyView>(R.id.level_reward_fly2)
            val levelReward3 = view.findViewById<LevelRewardFlyView>(R.id.level_reward_fly3)
            val levelReward4 = view.findViewById<LevelRewardFlyView>(R.id.level_reward_fly4)
            val levelReward5 = view.findViewById<LevelRewardFlyView>(R.id.level_reward_fly5)
            mRedPacketFlyViewList.add(fly1)
            mRedPacketFlyViewList.add(fly2)
            mRedPacketFlyViewList.add(fly3)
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
            // 获取中心点获取起始点
            mMoneyView.post {
                // 转盘红包球动画
                mTurnRedAnimStartPoint = PointF(fly1.x, fly1.y)
                mTurnRedAnimEndPoint = PointF(mMoneyView.x, mMoneyView.y)
                mRewardAnimStartPoint = PointF(view.width / 3f, view.height / 2f)
                mRewardAnimEndPoint = PointF(mMoneyView.x, mMoneyView.y)
                mLevelAnimStartPoint = PointF(2 * (view.width / 3f), view.height / 2f)
                mLevelAnimEndPoint = PointF(levelLayout.x, levelLayout.y)
            }
            // 提现按钮
            view.findViewById<View>(R.id.btn_withdraw).setOnClickListener {
                onWithdrawBtnClick()
                DramaTracker.trackTitleButtonClick(Strings.get(""), Strings.get(""))
            }
            // 转盘进度
            mCircleProgressView = view.findViewById(R.id.circle_progress_view)
            mTvCircleProgress = view.findViewById(R.id.tv_progress)
            mTvCircleProgress.text =
                DramaConfig.getCurrentProgress().toString() + "/" + DramaConfig.getTargetProgress()
            // 领取按钮
            mBtnTurnReceive = view.findViewById(R.id.btn_receive)
            // Hands off to the turn controller's popups; updateTurn shows this button only when
            // the progress is full.
            mBtnTurnReceive.setOnClickListener {
                mTurnHelper.resetPopups()
            }
            // 转盘点击
            mCircleProgressView.setOnClickListener {
                // The turn popups open only when the current progress equals the target; otherwise
                // a toast is shown.
                if (DramaConfig.getCurrentProgress() == DramaConfig.getTargetProgress()) {
                    mTurnHelper.resetPopups()
                } else {
                    Toast.makeText(
                        requireContext(),
                        Strings.get(""),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // 初始化分集列表
            mRcyDramaDetail = view.findViewById(R.id.rcy_drama_detail)
            mRcyDramaDetail.layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
            mPagerSnapHelper = PagerSnapHelper()
            mPagerSnapHelper.attachToRecyclerView(mRcyDramaDetail)
            mDramaDetailAdapter =
                DramaDetailAdapter(requireActivity(), 0, mDramaDetailList, mCollectList)
            mRcyDramaDetail.adapter = mDramaDetailAdapter
            mRcyDramaDetail.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        // Only a settled scroll counts. A row already shown, such as after a small
                        // drag back onto the same page, doesn't restart playback. Setting
                        // curPosition and rebinding everything makes the adapter call convert,
                        // which starts the player for that row alone.
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                            val position =
                                layoutManager.findFirstCompletelyVisibleItemPosition()
                            if (position >= 0 && position < mDramaDetailList.size && position != mLastPosition) {
                                // 刷新界面, 调用 convert 开始播放
                                mDramaDetailAdapter.curPosition = position
                                mDramaDetailAdapter.notifyDataSetChanged()
                            }
                        }

                        else -> {}
                    }
                }
            })
            mDramaDetailAdapter.addChildClickViewIds(R.id.btn_to_detail, R.id.btn_collect)
            // 点击事件
            mDramaDetailAdapter.setOnItemChildClickListener { adapter, itemView, position ->
                val item = adapter.getItem(position) as DramaDetailItem
                if (itemView.id == R.id.btn_to_detail) {
                    // Only drama rows open the detail screen. The row item goes along as an extra,
                    // and the result comes back to onActivityResult under REQUEST_CODE_DETAIL.
                    if (item.isDrama()) {
                        val intent = Intent(requireContext(), DramaDetailActivity::class.java)
                        intent.putExtra(Strings.get(""), item)
                        intent.putExtra(Strings.get(""), Strings.get(""))
                        startActivityForResult(intent, REQUEST_CODE_DETAIL)
                        DramaTracker.trackDramaButton(Strings.get(""), Strings.get(""), Strings.get(""), item)
                    }
                } else if (itemView.id == R.id.btn_collect) {
                    // Toggles the collected state. The view model persists the change while
                    // mCollectList is updated here, and the toast and tracking label follow the
                    // state before the click.
                    val isCollect = mCollectList.contains(item)
                    if (isCollect) {
                        unCollect(item)
                        mCollectList.remove(item)
                    } else {
                        collect(item)
                        mCollectList.add(item)
                    }
                    Toast.makeText(
                        requireContext(),
                        Strings.get(if (isCollect) "" else ""),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    DramaTracker.trackDramaButton(
                        Strings.get(""),
                        Strings.get(""),
                        Strings.get(if (isCollect) "" else ""),
                        item
                    )
                }
            }
            mDramaDetailAdapter.setConvertListener(object : DramaDetailAdapter.ConvertListener {
                override fun convert(position: Int, item: DramaDetailItem, view: View) {
                    // Rebinds of other rows are ignored, so only the row at curPosition starts
                    // playing.
                    if (position == mDramaDetailAdapter.curPosition) {
                        onPageShow(position, item, view)
                    }
                }
            })
            // 刷新抽奖
            // 抽奖数据
            mTvLotteryProgress = view.findViewById(R.id.tv_lottery_progress)
            mTvLotteryProgress.setOnClickListener {
                onLotteryBtnClick()
                DramaTracker.trackTitleButtonClick(Strings.get(""), Strings.get(""))
            }
            view.findViewById<View>(R.id.iv_lottery).setOnClickListener {
                onLotteryBtnClick()
                DramaTracker.trackTitleButtonClick(Strings.get(""), Strings.get(""))
            }
            // Tied to this fragment's lifecycle. Progress text is built as HTML, and reaching the
            // target starts the finger hint and preloads an ad; otherwise the hint is stopped.
            mLotteryViewModel.lotteryResult.observe(this) {
                if (it != null) {
                    mLotteryHelper.updateProgress(it)
                    val str = if (it.currentTimes >= it.nextTargetTimes) {
                        Strings.get("")
                    } else {
                        Strings.get("") + it.currentTimes + Strings.get("") + it.nextTargetTimes
                    }
                    mTvLotteryProgress.text = HtmlCompat.fromHtml(str, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    if (it.currentTimes >= it.nextTargetTimes) {
                        playFingerAnim()
                        AdPreloader.preload(Strings.get(""), requireActivity())
                    } else {
                        stopFingerAnim()
                    }
                }
            }
            // 抽奖辅助独类
            mLotteryHelper = LotteryHelper(requireActivity(), object : LotteryHelper.Callback {
                override fun onRewardPoint(points: Int) {
                    // The points are saved to the stored total before the animation runs. The
                    // animation's end callback then refreshes the money text from that total.
                    FeatureConfig.setRewardPoints(FeatureConfig.getRewardPoints() + points)
                    RewardFlyAnimator.playRewardAnimation(
                        { playCoinSound() },
                        { updateMoney() },
                        mRewardFlyViewList,
                        mRewardFlyAnimList,
                        mRewardAnimatorSet,
                        mRewardAnimStartPoint,
                        mRewardAnimEndPoint,
                        points
                    )
                }

                override fun onRefresh() {
                    getLotteryProgressData()
                }

                override fun onLevelUp() {
                    RewardFlyAnimator.playLevelRewardAnimation(
                        {},
                        { updateLevel() },
                        mLevelFlyViewList,
                        mLevelFlyAnimList,
                        mLevelAnimatorSet,
                        mLevelAnimStartPoint,
                        mLevelAnimEndPoint,
                        requireActivity()
                    )
                }

                override fun pauseVideo() {
                    // Only acts when a video is playing, and only pauses the DPSdk fragment; a
                    // KsTubePage is not paused here.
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

            }, Strings.get(""))
            // 提现助手类
            mWithdrawHelper = WithdrawHelper(requireActivity(), object : WithdrawHelper.Callback {

                override fun onComplete() {
                    updateMoney()
                    updateLevel()
                }

            })
            // 转盘辅助独类
            mTurnHelper = DramaTurnController(requireActivity(), mCircleProgressView,
                object : DramaTurnController.Callback {
                    override fun onProgress(progress: Float) {
                        mCircleProgressView.setProgress(progress)
                    }

                    override fun onRefresh() {
                        getLotteryProgressData()
                    }

                    override fun onAddRewardPoint(points: Int) {
                        // Plays the level and coin animations together. Unlike the lottery's
                        // onRewardPoint, this callback doesn't add the points to FeatureConfig
                        // itself.
                        RewardFlyAnimator.playLevelRewardAnimation(
                            {},
                            { updateLevel() },
                            mLevelFlyViewList,
                            mLevelFlyAnimList,
                            mLevelAnimatorSet,
                            mLevelAnimStartPoint,
                            mLevelAnimEndPoint,
                            requireActivity()
                        )
                        RewardFlyAnimator.playRewardAnimation(
                            { playCoinSound() },
                            { updateMoney() },
                            mRewardFlyViewList,
                            mRewardFlyAnimList,
                            mRewardAnimatorSet,
                            mRewardAnimStartPoint,
                            mRewardAnimEndPoint,
                            points
                        )
                    }

                    override fun onTurnComplete() {
                        mTvCircleProgress.text =
                            DramaConfig.getCurrentProgress()
                                .toString() + "/" + DramaConfig.getTargetProgress()
                        // After a completed turn the progress text is refreshed and the receive
                        // button is hidden.
                        mBtnTurnReceive.visibility = View.GONE
                    }

                    override fun onReward(points: Int) {
                        // A reward refreshes the progress text and flies the balls to the money
                        // view. The new-user reward guide shows when the progress reaches the
                        // target; updateTurn then shows the receive button and ends the turn
                        // animation.
                        mTvCircleProgress.text =
                            DramaConfig.getCurrentProgress()
                                .toString() + "/" + DramaConfig.getTargetProgress()
                        playTurnRedAnim(points)
                        if (DramaConfig.getCurrentProgress() == DramaConfig.getTargetProgress()) {
                            showNewUserTurnRewardGuide()
                        }
                        updateTurn()
                    }
                })
            // 是否外链过来
            handleIntent()
            // 等级框
            levelLayout.setOnClickListener {
                // The completion lambda refreshes money and level after a withdrawal launched from
                // the level badge.
                WithdrawLauncher.launch(
                    requireActivity(),
                    mWithdrawHelper,
                    {
                        updateMoney()
                        updateLevel()
                    },
                    Strings.get("")
                )
            }
        }
    }

    /**
     * 活动结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes reload collections and refresh the views. The returned episode index
        // defaults to the current drama's index; only a different value is written into the row at
        // mLastPosition, followed by a full rebind.
        if (requestCode == REQUEST_CODE_DETAIL || requestCode == REQUEST_CODE_DETAIL_NEXT_INDEX) {
            getCollectData()
            updateView()
            // 如果有新的播放记录, 则刷新列表
            val index = mCurrentDrama?.index ?: 1
            val newIndex = data?.getIntExtra(Strings.get(""), index) ?: index
            if (newIndex != index) {
                mDramaDetailList[mLastPosition].index = newIndex
                mDramaDetailAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 是否从表现层退到后台
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The change is logged even when the fragment isn't running; everything after the
        // isRunning check is skipped in that case.
        EventLogger.log(TAG, Strings.get("") + hidden)
        if (!isRunning) return
        bIsHidden = hidden
        // The DPSdk fragment lives in a list row, so the hidden state is forwarded to it here.
        // Hiding also cancels the turn popups and pauses the turn animation.
        mDpFragment?.onHiddenChanged(hidden)
        if (!hidden) {
            DramaTracker.trackTitleOnly(Strings.get(""))
            FeedWindowHelper.onShown(requireContext())
        }
        if (hidden) {
            mTurnHelper.cancelPopups()
            mTurnHelper.pauseAnimation()
        }
    }

    /**
     * 暂停
     */
    override fun onPause() {
        super.onPause()
        EventLogger.log(TAG, Strings.get(""))
        // Only the DPSdk fragment receives the pause; the KsTubePage gets no lifecycle call from
        // here.
        mDpFragment?.onPause()
    }

    /**
     * 开始
     */
    override fun onResume() {
        super.onResume()
        EventLogger.log(TAG, Strings.get(""))
        mDpFragment?.onResume()
        // The level badge is refreshed on every resume, since it may have changed while another
        // screen was open.
        updateLevel()
    }

    /**
     * 释放资源
     */
    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before cancel so that the end callbacks, which update money and
        // level text, don't run while the fragment is being destroyed. The same order holds for
        // the three animator sets below.
        for (anim in mRewardFlyAnimList) {
            val animator = (anim as ValueAnimator)
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
        }
        for (anim in mLevelFlyAnimList) {
            val animator = (anim as ValueAnimator)
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
        }
        for (anim in mRedPacketAnimList) {
            val animator = (anim as ValueAnimator)
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
        }
        mTurnRedAnimatorSet.removeAllListeners()
        mTurnRedAnimatorSet.cancel()
        mRewardAnimatorSet.removeAllListeners()
        mRewardAnimatorSet.cancel()
        mLevelAnimatorSet.removeAllListeners()
        mLevelAnimatorSet.cancel()
        stopFingerAnim()
        // The players are released after the animators. Cancelling appScope drops any pending
        // notification-launch job.
        mDpWidget?.destroy()
        mKsTubePage?.destroy()
        appScope.cancel()
    }

    /**
     * 刷新转盘: 本轮转满时显示领取按钮, 否则视频播放后继续转
     */
    private fun updateTurn() {
        // Skips everything until initView has bound the progress text. For example, progress 5/5
        // shows the receive button and ends the turn animation, while 3/5 hides the button and
        // restarts the turn, but only after the first video play has set mTurnStart.
        if (!::mTvCircleProgress.isInitialized) return
        mTvCircleProgress.text = DramaConfig.getCurrentProgress().toString() + "/" + DramaConfig.getTargetProgress()
        if (DramaConfig.getCurrentProgress() == DramaConfig.getTargetProgress()) {
            mBtnTurnReceive.visibility = View.VISIBLE
            mTurnHelper.endAnimation()
        } else {
            mBtnTurnReceive.visibility = View.GONE
            if (mTurnStart) startTurn()
        }
    }

}
