/*
 * Hosts a short-drama player screen that embeds either a DP SDK drama-detail fragment or a Ks SDK
 * tube page, chosen by the drama's videoSource. Around the player it runs reward features: a
 * progress turntable, lottery progress, a withdraw entry, and level and money displays. The player
 * listeners block any episode missing from mDramaUnlockSet and send it through showUnlockDialog, a
 * rewarded video and the unlock request, whose reply replaces the set and starts reward
 * animations. Play, pause and resume callbacks set the shared flags bVideoPause, bForcePause and
 * mTurnStart, which drive the turntable and the pause ad panel. onCreate must run initView before
 * initData, and in the new-user flow the player is created only when newUserStartDrama ends the
 * reward and withdraw dialogs.
 */
package com.obraren.game.commongamenew.drama.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.graphics.Rect
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDramaDetailParams
import com.bytedance.sdk.dp.IDPDramaListener
import com.bytedance.sdk.dp.IDPWidget
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentPage
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsTubePage
import com.kwad.sdk.api.tube.KSTubeChannelData
import com.kwad.sdk.api.tube.KSTubeParam
import com.kwad.sdk.api.tube.request.KSTubeLoadListener
import com.kwad.sdk.api.tube.request.KSTubeResult
import com.relax.game.business.ad.AdPreloader
import com.relax.game.data.net.RequestNetData
import com.relax.game.utils.util.DensityUtil
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.ServiceConstant
import com.obraren.game.commongamenew.activity.BaseActivity
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.adapter.DramaIndexSelectAdapter
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.data.DramaIndexItem
import com.obraren.game.commongamenew.drama.data.DramaRecordDataBean
import com.obraren.game.commongamenew.drama.data.NewUserCheckAdData
import com.obraren.game.commongamenew.drama.data.NewUserRewardData
import com.obraren.game.commongamenew.drama.data.UnlockDataBean
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import com.obraren.game.commongamenew.drama.data.WithdrawListData
import com.obraren.game.commongamenew.drama.dialog.DialogSlideGuide
import com.obraren.game.commongamenew.drama.dialog.NewUserRedDialogNew
import com.obraren.game.commongamenew.drama.dialog.NewUserRedDialogPlus
import com.obraren.game.commongamenew.drama.dialog.NewUserRedRewardDialog
import com.obraren.game.commongamenew.drama.dialog.RetentionDialog
import com.obraren.game.commongamenew.drama.dialog.UnlockDialog
import com.obraren.game.commongamenew.drama.dialog.UnlockRedpacketDialog
import com.obraren.game.commongamenew.drama.dialog.WithdrawDialog
import com.obraren.game.commongamenew.drama.dialog.WithdrawSuccessDialog
import com.obraren.game.commongamenew.drama.model.DramaViewModel
import com.obraren.game.commongamenew.drama.model.LotteryViewModel
import com.obraren.game.commongamenew.drama.model.WithdrawViewModel
import com.obraren.game.commongamenew.drama.widget.DramaCircleProgressView
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedpacketFlyView

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

import unnamed.DramaConfig
import unnamed.DramaPrefs
import unnamed.DramaTracker
import unnamed.DramaTurnController
import unnamed.EventLogger
import unnamed.FeatureConfig
import unnamed.FeatureSwitch
import unnamed.JsonCallback
import unnamed.ClickThrottle
import unnamed.LotteryHelper
import unnamed.MoneyFormatter
import unnamed.NotificationHelper
import unnamed.RewardFlyAnimator
import unnamed.WithdrawEntry
import unnamed.WithdrawHelper
import unnamed.DramaWidgetHelper

/**
 * 短剧详情页面
 */
class DramaDetailActivity : BaseActivity(R.layout.activity_drama_detail) {

    private val TAG: String = DramaDetailActivity::class.java.simpleName
    /**
     * Main-dispatcher scope for delayed ad, dismissal and countdown coroutines. Only the jobs
     * stored in mLotteryJob and mInteractionAdJob are cancelled explicitly. Some launches check
     * isRunning before they touch the UI.
     */
    private val appScope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    private lateinit var mTvTitle: TextView // 标题
    private lateinit var mBtnSelect: TextView // 选集
    private lateinit var mBtnLike: View // 喜欢
    private lateinit var mBtnCollect: View // 收藏
    private lateinit var mBottomSpace: View // 底部占位

    private lateinit var mTvEarnMoney: TextView // 赚钱标题

    // 短剧相关
    private var mLastPage = -1
    /**
     * Tab labels such as "1-20" and "21-40", rebuilt in showSelectDialog, one per block of 20
     * episodes.
     */
    private val mDramaIndexSelectTabList = mutableListOf<String>()
    /**
     * Episodes of the selected tab. DramaIndexSelectAdapter holds this same list, so the tab
     * listener clears and refills it in place rather than reassigning it.
     */
    private val mDramaIndexSelectTabData = mutableListOf<DramaIndexItem>()

    /**
     * Set only when the DP SDK factory returns a widget. It stays null for Ks dramas, so the pause
     * and resume calls on its fragment then do nothing.
     */
    internal var mDpwidget: IDPWidget? = null // 短剧 widget
    /**
     * Carries the live episode: play callbacks overwrite its index, the history and upload
     * requests read it, and finish returns it.
     */
    internal var mCurrentDrama: DramaBean? = null // 当前短剧数据
    private var mDramaIndexSelectDialog: BottomSheetDialog? = null // 选集弹窗
    private lateinit var tabLayout: TabLayout
    private var mDramaIndexSelectAdapter: DramaIndexSelectAdapter? = null
    /**
     * Unlocked episode numbers, seeded from locally stored indexes. initData and unlock replace
     * the whole set when the server sends a non-empty list. Both players' isNeedBlock checks read
     * it, and the select adapter gets this same instance.
     */
    private val mDramaUnlockSet = DramaPrefs.getAllIndexes().toMutableSet()
    /**
     * When true, initDramaWidget skips creating the player, and newUserStartDrama creates it after
     * the new-user dialogs.
     */
    private var newUserProcess = false // 是否新手引导流程
    /**
     * Pending delayed interstitial. It restarts on resume and when the unlock dialog closes, and
     * is cancelled on pause and while that dialog is shown.
     */
    private var mInteractionAdJob: Job? = null

    // 转盘抽红包相关
    private lateinit var mCircleProgressView: DramaCircleProgressView // 转盘
    private lateinit var mTvCircleProgress: TextView // 转盘下方进度
    private lateinit var mBtnTurnReceive: View // 领取按钮
    private lateinit var mIvRedpacket: ImageView // 中间红包
    /**
     * Five level-reward fly views added in initView. They are handed to RewardFlyAnimator together
     * with mLevelFlyAnimList and mLevelAnimatorSet.
     */
    private val mLevelFlyViewList = ArrayList<LevelRewardFlyView>()
    private val mLevelFlyAnimList = mutableListOf<Animator>()
    private val mCollectList = mutableListOf<DramaBean>()
    private var mLevelAnimatorSet: AnimatorSet = AnimatorSet()
    /**
     * The level, reward and turntable anchor points are assigned in a post() on mMoneyView, after
     * layout. Reading any of them before that runnable has run throws, because they are lateinit.
     */
    private lateinit var mLevelAnimStartPoint: PointF
    private lateinit var mLevelAnimEndPoint: PointF
    /**
     * Set on the first play callback, so updateTurn only starts the turntable once a video has
     * actually played.
     */
    private var mTurnStart = false // 转盘是否已启动
    private lateinit var mTurnHelper: DramaTurnController
    // 新手红包弹窗
    private var mNewUserRedDialog: NewUserRedDialogPlus? = null

    // 抽奖进度相关
    private lateinit var mTvLotteryProgress: TextView // 抽奖进度
    /**
     * Per-second countdown loop. It is cancelled and relaunched each time new lottery data
     * arrives.
     */
    private var mLotteryJob: Job? = null
    private lateinit var mLotteryHelper: LotteryHelper

    // 底部提现
    private lateinit var mBtnWithdraw: View
    private lateinit var mWithdrawHelper: WithdrawHelper

    // 页面状态和广告
    private var bFirstIn = true
    /**
     * Starts true, so the pause logic treats the player as stopped until a play callback arrives.
     */
    private var bVideoPause = true
    /**
     * True only while this screen itself has paused the DP fragment, from the select dialog or
     * LotteryHelper. The matching resume therefore only undoes a pause it caused.
     */
    private var bForcePause = false
    private lateinit var mPauseView: View
    private lateinit var mPauseFeedAdContainer: ViewGroup

    private var bIsUnlockDialogShow = false
    private var watchDramaCount = 0 // 观看短剧集数
    private var bIsPause = false

    // 等级和金币相关
    private lateinit var levelLayout: View
    private lateinit var mMoneyView: View

    /**
     * Episode requested by the launching intent, -1 when absent. Only values above 0 override the
     * drama's own index.
     */
    private var mPageInIndex = -1

    /**
     * finish calls super.finish only once this is true. The RetentionDialog onLeave handlers set
     * it.
     */
    private var bCanFinish = false

    // 动画相关
    private lateinit var mRewardAnimStartPoint: PointF
    private lateinit var mRewardAnimEndPoint: PointF
    private lateinit var mTurnRedAnimStartPoint: PointF
    private lateinit var mTurnRedAnimEndPoint: PointF

    // 手指动画
    private lateinit var mIvFinger: ImageView
    private var mAnimFinger: ValueAnimator? = null
    /**
     * Makes the new-user dialog's confirm action run once, so a second tap does not request the
     * reward again.
     */
    private var bNewUserLoginComplete = false
    /**
     * Copied from the stored widget state on each check, and set true after checkShowWidget
     * installs the widget.
     */
    private var widgetShown = false

    /**
     * The view models are resolved lazily on first use, scoped to this activity.
     */
    private val mLotteryViewModel by lazy {
        getActivityScopeViewModel(LotteryViewModel::class.java)
    }
    private val mDramaViewModel by lazy {
        getActivityScopeViewModel(DramaViewModel::class.java)
    }
    private val mWithdrawViewModel by lazy {
        getActivityScopeViewModel(WithdrawViewModel::class.java)
    }
    private var mTurnRedAnimatorSet: AnimatorSet = AnimatorSet()
    private val mRedPacketFlyViewList = ArrayList<RedpacketFlyView>() // 3 个飞行红包
    private val mRedPacketAnimList = mutableListOf<Animator>()
    private var mRewardAnimatorSet: AnimatorSet = AnimatorSet()
    private val mRewardFlyViewList = ArrayList<RedRewardFlyView>() // 5 个飞行红包
    private val mRewardFlyAnimList = mutableListOf<Animator>()
    /**
     * Episodes whose video reached completion, keyed by page index. onDPPageChange reads the entry
     * for the page being switched to.
     */
    private val mPageState = mutableMapOf<Int, Boolean>()
    /**
     * Distinct episode indexes played this session. checkShowWidget acts only when the set size is
     * exactly two.
     */
    private val playedEpisodes = mutableSetOf<Int>()

    /**
     * Asks the server whether the new-user reward needs an ad. A successful reply with a data
     * payload may overwrite FeatureConfig.openNeedWatch. The flag then chooses between a rewarded
     * video and claiming the reward directly. On a failed reply the previously stored flag
     * decides.
     */
    private fun checkNewUserNeedAd() {
        val json = JSONObject().apply {
            put(ServiceConstant.decode(
                ""), ServiceConstant.decode(""))
        }
        RequestNetData.request(json, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(ServiceConstant.decode(""))
                // Any 2xx code counts as success. Everything else falls through, including the 0
                // that optInt returns when the key is absent.
                val success = code in 200..299
                val data = jsonObject.optString(ServiceConstant.decode(""), "")
                if (success && data.isNotBlank()) {
                    val result = Gson().fromJson(data, NewUserCheckAdData::class.java)
                    // A null parse result or a null field leaves the existing flag unchanged.
                    result?.data?.openNeedWatch?.let {
                        FeatureConfig.openNeedWatch = it
                    }
                }
                if (FeatureConfig.openNeedWatch) {
                    newUserShowAd()
                } else {
                    mNewUserRedDialog?.dismiss()
                    receiveNewUserReward()
                }
            }
        })
    }

    /**
     * Delegates to DramaViewModel. The click handler has already flipped the button, so the button
     * does not wait for this result.
     */
    private fun collect(data: DramaBean) {
        mDramaViewModel.collectDrama(data)
    }

    /**
     * Fetches the server collection list. A non-empty reply replaces DramaConfig.collectList and
     * recomputes the collect button using DramaBean equality. An empty or failed reply leaves both
     * untouched.
     */
    private fun getCollectData() {
        val json = JSONObject().apply {
            put(ServiceConstant.decode(
                ""), ServiceConstant.decode(""))
        }
        RequestNetData.request(json, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(ServiceConstant.decode(""))
                val success = code in 200..299
                val data = jsonObject.optString(ServiceConstant.decode(""), "")
                if (success && data.isNotBlank()) {
                    val recordList = Gson().fromJson(data, DramaRecordDataBean::class.java)?.data?.recordList
                    if (!recordList.isNullOrEmpty()) {
                        DramaConfig.collectList.clear()
                        DramaConfig.collectList.addAll(recordList)
                        mCurrentDrama?.let {
                            mBtnCollect.isSelected = DramaConfig.collectList.contains(it)
                        }
                    }
                }
            }
        })
    }

    /**
     * Triggers a lottery refresh. The result arrives through the lotteryResult observer registered
     * in initView.
     */
    internal fun getLotteryProgressData() {
        mLotteryViewModel.requestLotteryProgressData()
    }

    /**
     * Refreshes the withdraw tiers, then continues the new-user flow. An available tier leads to
     * auto-withdraw or the withdraw dialog, depending on FeatureConfig.autoWithdraw, and no tier
     * starts the drama directly. The branch runs even when the request fails, using the previously
     * stored list.
     */
    private fun getNewUserWithdrawData() {
        val json = JSONObject().apply {
            put(ServiceConstant.decode(
                ""), ServiceConstant.decode(""))
        }
        RequestNetData.request(json, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(ServiceConstant.decode(""))
                val success = code in 200..299
                val data = jsonObject.optString(ServiceConstant.decode(""), "")
                if (success && data.isNotBlank()) {
                    val cashOutList = Gson().fromJson(data, WithdrawListData::class.java).data?.levelCashOutList
                    if (!cashOutList.isNullOrEmpty()) {
                        FeatureConfig.withdrawList.clear()
                        FeatureConfig.withdrawList.addAll(cashOutList)
                    }
                }
                val availableItem = FeatureConfig.availableWithdraw
                if (availableItem != null) {
                    if (FeatureConfig.autoWithdraw) {
                        newUserAutoWithdraw(availableItem)
                    } else {
                        showNewUserWithdrawDialog()
                    }
                } else {
                    newUserStartDrama()
                }
            }
        })
    }

    /**
     * Builds one fly animation for reward view pointPosition, moving it from the screen centre to
     * the money view over 600 ms. The view's scale shrinks and its alpha fades in, and the view is
     * hidden on arrival.
     */
    private fun getSingleRewardAnim(pointPosition: Int): Animator {
        val duration = 600L
        // Long arithmetic divides before multiplying: 600 / 5 = 120, so positions 0 to 4 start at
        // 0, 120, 240, 360 and 480 ms.
        val delay = duration / this.mRewardFlyViewList.size * pointPosition
        val evaluator = PointFEvaluator()
        val animator: ValueAnimator =
            ValueAnimator.ofObject(evaluator, this.mRewardAnimStartPoint, this.mRewardAnimEndPoint)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { animation: ValueAnimator ->
            val point = animation.animatedValue as PointF
            val fraction = animation.animatedFraction
            val view = this@DramaDetailActivity.mRewardFlyViewList.get(pointPosition)
            view.x = point.x
            view.y = point.y
            // Scale falls linearly from 1.5 at fraction 0 to 1.0 at fraction 1. At fraction 0.5 it
            // is 1.25.
            val scaleValue = 1.5f + (fraction * (-0.5f))
            view.scaleX = scaleValue
            view.scaleY = scaleValue
            // Fades in over the first tenth (fraction 0.05 gives alpha 0.5), stays opaque, then
            // drops to 0 exactly at the end so the view vanishes on arrival.
            if (fraction < 0.1f) {
                view.alpha = (fraction * 10.0f)
            } else if (fraction >= 1.0f) {
                view.alpha = 0.0f
            } else {
                view.alpha = 1.0f
            }
        }
        animator.setDuration(duration)
        animator.setStartDelay(delay)
        return animator
    }

    /**
     * Same motion as getSingleRewardAnim, but for the three turntable red packets, flying from the
     * first packet's position to the money view. With 3 views the stagger is 600 / 3 = 200 ms, so
     * starts are at 0, 200 and 400 ms.
     */
    private fun getSingleTurnRedAnim(pointPosition: Int): Animator {
        val duration = 600L
        val delay = duration / this.mRedPacketFlyViewList.size * pointPosition
        val evaluator = PointFEvaluator()
        val animator: ValueAnimator = ValueAnimator.ofObject(
            evaluator, this.mTurnRedAnimStartPoint, this.mTurnRedAnimEndPoint
        )
        animator.interpolator = (AccelerateDecelerateInterpolator())
        animator.addUpdateListener { animation: ValueAnimator ->
            val point = animation.animatedValue as PointF
            val fraction = animation.animatedFraction
            val view = this@DramaDetailActivity.mRedPacketFlyViewList.get(pointPosition)
            view.x = point.x
            view.y = point.y
            val scaleValue = 1.5f + (fraction * (-0.5f))
            view.scaleX = scaleValue
            view.scaleY = scaleValue
            if (fraction < 0.1f) {
                view.alpha = (fraction * 10.0f)
            } else if (fraction >= 1.0f) {
                view.alpha = 0.0f
            } else {
                view.alpha = 1.0f
            }
        }
        animator.setDuration(duration)
        animator.setStartDelay(delay)
        return animator
    }

    /**
     * Sends the withdraw-list request. WithdrawListCallback handles the reply.
     */
    private fun getWithdrawData() {
        val json = JSONObject().apply {
            put(ServiceConstant.decode(
                ""), ServiceConstant.decode(""))
        }
        RequestNetData.request(json, WithdrawListCallback())
    }

    /**
     * Hides the pause overlay and removes the banner ad inside it. Nothing happens when the screen
     * is not running or the overlay is already hidden, so repeated resume callbacks do nothing.
     */
    private fun hidePauseDialog() {
        if (!isRunning()) {
            return
        }
        if (mPauseView.visibility == View.VISIBLE) {
            mPauseView.visibility = View.GONE
            mPauseFeedAdContainer.removeAllViews()
        }
    }

    /**
     * Uses cancel rather than dismiss, so the dialog's cancel listener runs and resumes a
     * force-paused video.
     */
    private fun hideSelectDialog() {
        mDramaIndexSelectDialog?.cancel()
    }

    private fun hideVirtualButton() { // 隐藏底部导航栏
        try {
            // Exceptions from BarUtils are printed and ignored. onWindowFocusChanged reapplies
            // this after dialogs take and return focus.
            BarUtils.setNavBarVisibility(this, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the DP SDK detail widget for drama and adds its fragment to fragment_container. Its
     * listener maps SDK events onto this screen. Page changes report completion state, and play,
     * pause and continue drive the turntable and pause overlay. isNeedBlock and showAdIfNeeded
     * gate locked episodes behind showUnlockDialog. If the factory or the widget is null, nothing
     * is added.
     */
    private fun initCsjDramaWidget(drama: DramaBean) {
        val dramaCsj = drama.convertToDPDrama()
        // A launch episode above 0 replaces the drama's stored index as the starting episode.
        if (mPageInIndex > 0) {
            dramaCsj.index = mPageInIndex
        }
        // The close lambda reports the tap and shows RetentionDialog. Only its onLeave sets
        // bCanFinish, so finish actually closes the screen.
        val params = DPWidgetDramaDetailParams.obtain().drama(dramaCsj).bottomOffset(57).hideClose(false) {
            val source = intent.getStringExtra(ServiceConstant.decode(""))?:""
            val action = ServiceConstant.decode("")
            DramaTracker.trackDramaButton(source, ServiceConstant.decode(""), action,drama)
            RetentionDialog(
                this
            ,object : RetentionDialog.RetentionListener{
                    override fun onLeave() {
                        bCanFinish =true
                        this@DramaDetailActivity.finish()
                    }
                }
            ).show()
        }
            .listener(object : IDPDramaListener() {
                override fun onDPPageChange(position: Int, extraMap: MutableMap<String, Any>?) {
                    super.onDPPageChange(position, extraMap)
                    EventLogger.log(TAG, ServiceConstant.decode(""))
                    // Without extras the page index is unknown, so neither the report nor
                    // mLastPage changes. The following cast throws if the entry is missing or not
                    // an Int.
                    extraMap ?: return
                    val index = extraMap[ServiceConstant.decode("")] as Int
                    // Reports once per real page change, passing whether the newly shown episode
                    // is already recorded as completed (false if it has no entry). mLastPage
                    // starts at the launch drama's index, so the starting page does not report.
                    if (index != mLastPage) {
                        val source = intent.getStringExtra(ServiceConstant.decode(""))?:""
                        val action = ServiceConstant.decode("")
                        val result = mPageState.get(index) ?: false
                        DramaTracker.trackDramaComplete(source, action, result,mCurrentDrama!!)
                    }
                    mLastPage = index
                }

                override fun onDPVideoCompletion(extraMap: MutableMap<String, Any>?) {
                    super.onDPVideoCompletion(extraMap)
                    // Reports completion to the server first, then records the page, so a later
                    // switch back to it reports it as completed.
                    uploadVideoComplete()
                    extraMap ?: return
                    val index = extraMap[ServiceConstant.decode("")] as Int
                    mPageState[index] = true
                }

                override fun onDPVideoContinue(extraMap: MutableMap<String, Any>?) {
                    super.onDPVideoContinue(extraMap)
                    bVideoPause = false
                    mTurnHelper.resumeAnimation()
                    hidePauseDialog()
                }

                override fun onDPVideoPause(extraMap: MutableMap<String, Any>?) {
                    super.onDPVideoPause(extraMap)
                    bVideoPause = true
                    mTurnHelper.pauseAnimation()
                    showPauseDialog()
                }

                // The first play starts the turntable via updateTurn, and later plays only resume
                // its animation. Every play also records the recent and history prefs and may post
                // the custom notification.
                override fun onDPVideoPlay(extraMap: MutableMap<String, Any>?) {
                    super.onDPVideoPlay(extraMap)
                    FeatureConfig.videoPlayed = true
                    EventLogger.log(TAG, ServiceConstant.decode(""))
                    bVideoPause = false
                    // Updates the live episode before checkShowWidget and the history record read
                    // it.
                    extraMap?.let {
                        mCurrentDrama?.index = it[ServiceConstant.decode("")] as Int
                    }
                    checkShowWidget()
                    if (!mTurnStart) {
                        mTurnStart = true
                        updateTurn()
                    } else {
                        mTurnHelper.resumeAnimation()
                    }
                    showSlideGuide()
                    hidePauseDialog()
                    // 数据上报
                    val source = intent.getStringExtra(ServiceConstant.decode(""))?:""
                    val action = ServiceConstant.decode("")
                    DramaTracker.trackDramaView(source, action, mCurrentDrama!!)
                    DramaPrefs.setDramaRecently(mCurrentDrama!!)
                    DramaPrefs.addDramaHistory(mCurrentDrama!!.convertToDramaRecord().apply { watchEpisode = index })
                    DramaPrefs.setShowNotification(FeatureConfig.videoPlayed)
                    if (DramaPrefs.getNotificationShow()) {
                        NotificationHelper.showCustomNotification(this@DramaDetailActivity, ServiceConstant.decode(""))
                    }
                }

                override fun onDramaSwitch(extraMap: MutableMap<String, Any>?) {
                    super.onDramaSwitch(extraMap)
                    EventLogger.log(TAG, ServiceConstant.decode(""))
                }

                // Blocks any episode missing from mDramaUnlockSet. A null drama is never blocked.
                override fun isNeedBlock(
                    dpDrama: DPDrama?,
                    index: Int,
                    extraMap: MutableMap<String, Any>?
                ): Boolean {
                    dpDrama ?: return false
                    return !mDramaUnlockSet.contains(index)
                }

                override fun showAdIfNeeded(
                    dpDrama: DPDrama?,
                    callback: IDPDramaListener.Callback?,
                    extraMap: MutableMap<String, Any>?
                ) {
                    // Pauses the turntable before the unlock offer. With no extras it returns
                    // without showing the dialog, and the turntable stays paused.
                    mTurnHelper.pauseAnimation()
                    extraMap ?: return
                    val index = extraMap[ServiceConstant.decode("")] as Int
                    showUnlockDialog(
                        index,
                        DramaUnlockCallback(
                            callback, this@DramaDetailActivity
                        )
                    )
                }
            })
        val factory = DPSdk.factory()
        mDpwidget = factory?.createDramaDetail(params)
        if (mDpwidget != null) {
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved.
            supportFragmentManager.beginTransaction().add(
                R.id.fragment_container, mDpwidget!!
                    .fragment
            ).commitAllowingStateLoss()
        }
    }

    /**
     * Loads the server unlock list for the current drama. The locally seeded set is replaced only
     * by a non-empty list. Collection state and lottery progress are fetched afterwards, even when
     * there is no current drama.
     */
    private fun initData() {
        mCurrentDrama?.let {
            val json = JSONObject().apply {
                put(ServiceConstant.decode(
                    ""), ServiceConstant.decode(""))
                put(ServiceConstant.decode(
                    ""), JSONObject().apply {
                    put(ServiceConstant.decode(
                        ""), it.id)
                    put(ServiceConstant.decode(
                        ""), it.videoSource)
                })
            }
            RequestNetData.request(json, object : JsonCallback {
                override fun callback(jsonObject: JSONObject) {
                    val code = jsonObject.optInt(ServiceConstant.decode(""))
                    val success = code in 200..299
                    val data = jsonObject.optString(ServiceConstant.decode(""), "")
                    if (success && data.isNotBlank()) {
                        val unlockedList = Gson().fromJson(data, UnlockDataBean::class.java)?.data?.unlockedList
                        if (!unlockedList.isNullOrEmpty()) {
                            mDramaUnlockSet.clear()
                            mDramaUnlockSet.addAll(unlockedList)
                            mDramaIndexSelectAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            })
        }
        getCollectData()
        getLotteryProgressData()
    }

    private fun initDramaWidget() { // 短剧初始化
        // Sets up a drama only when the intent carries the expected extra. Otherwise no title,
        // like state or player is set up. The player type follows videoSource, and in the new-user
        // flow the red-packet dialog runs first.
        if (intent.hasExtra(ServiceConstant.decode(""))) {
            newUserProcess = intent.getBooleanExtra(ServiceConstant.decode(""), false)
            // The cast throws if the extra is not a DramaBean.
            val dramaBean = intent.getSerializableExtra(ServiceConstant.decode("")) as DramaBean
            // Seeds mLastPage so the first onDPPageChange for the starting episode is not reported
            // as a change.
            mLastPage = dramaBean.index
            mTvTitle.text = dramaBean.title
            mBtnSelect.text = "${dramaBean.title}·${ServiceConstant.decode(if (dramaBean.status == 0) "" else "")}共${dramaBean.total}集"
            val likeList = DramaPrefs.getDramaLike()
            // Like and collect states come from local prefs here and depend on DramaBean equality.
            // getCollectData later overrides collect from the server.
            mBtnLike.isSelected = likeList.contains(dramaBean)
            val collectList = DramaPrefs.getDramaCollect()
            mBtnCollect.isSelected = collectList.contains(dramaBean)
            mCurrentDrama = dramaBean
            if (dramaBean.videoSource == ServiceConstant.decode("")) {
                if (!newUserProcess) {
                    initCsjDramaWidget(dramaBean)
                }
            } else if (dramaBean.videoSource == ServiceConstant.decode("")) {
                if (!newUserProcess) {
                    initKsDramaWidget(dramaBean)
                }
                // The Ks branch shows the bottom spacer and hides the title.
                mBottomSpace.visibility = View.VISIBLE
                mTvTitle.visibility = View.GONE
            }
            if (newUserProcess) {
                // Withdraw stays disabled until newUserStartDrama re-enables it.
                mBtnWithdraw.isEnabled = false
                showNewUserRedDialogPlus() // 新手红包弹窗
            }
        }
    }

    /**
     * Set only for Ks dramas, and destroyed in onDestroy.
     */
    internal var mKsTubePage: KsTubePage? = null
    /**
     * Loads a Ks tube page with the SDK's own unlock tip dialog, auto-open and panel entry turned
     * off. Its listeners feed the same turntable, pause and unlock flows as the DP widget. It then
     * requests the tube by drama id and adds the content fragment when the first result arrives.
     * Errors and empty results add nothing.
     */
    private fun initKsDramaWidget(drama: DramaBean) {
        // The scene id comes from a decoded string, and toLong throws if that string is not
        // numeric.
        val scene = KsScene.Builder(ServiceConstant.decode("").toLong()).build()
        val param = KSTubeParam.obtain()
            .setDisableUnLockTipDialog(true)
            .setDisableAutoOpenPlayPage(true)
            .setDisableShowTubePanelEntry(true)
        mKsTubePage = KsAdSDK.getLoadManager().loadTubePage(scene, param)
        mKsTubePage?.setPageListener(EmptyPageListener())
        mKsTubePage?.setVideoListener(object : KsContentPage.VideoListener {
            override fun onVideoPlayStart(contentItem: KsContentPage.ContentItem?) {
                FeatureConfig.videoPlayed = true
                // On the first play, if the SDK started another episode or gave no tube data, it
                // jumps to the wanted one and skips this callback's bookkeeping. The play start
                // for the corrected episode then runs it. Example: mPageInIndex 5 and drama.index
                // 3 give startEpisode 5, so a start on episode 1 triggers playSelectPage(5).
                if (bFirstIn) { // 首次进入时校正播放的集数
                    bFirstIn = false
                    val startEpisode = if (mPageInIndex > 0) mPageInIndex else drama.index
                    val tubeData = contentItem?.tubeData
                    if (tubeData == null || tubeData.episodeNumber != startEpisode) {
                        appScope.launch {
                            mKsTubePage?.playSelectPage(startEpisode)
                        }
                        return
                    }
                }
                bVideoPause = false
                // Updates the live episode before checkShowWidget and the history record read it,
                // as in the DP path.
                contentItem?.tubeData?.let {
                    mCurrentDrama?.index = it.episodeNumber
                }
                checkShowWidget()
                if (!mTurnStart) {
                    mTurnStart = true
                    updateTurn()
                } else {
                    mTurnHelper.resumeAnimation()
                }
                showSlideGuide()
                hidePauseDialog()
                // 数据上报
                val source = intent.getStringExtra(ServiceConstant.decode(""))?:""
                val action = ServiceConstant.decode("")
                DramaTracker.trackDramaView(source, action, mCurrentDrama!!)
                DramaPrefs.setDramaRecently(mCurrentDrama!!)
                DramaPrefs.addDramaHistory(mCurrentDrama!!.convertToDramaRecord().apply { watchEpisode = index })
                DramaPrefs.setShowNotification(FeatureConfig.videoPlayed)
                if (DramaPrefs.getNotificationShow()) {
                    NotificationHelper.showCustomNotification(this@DramaDetailActivity, ServiceConstant.decode(""))
                }
            }

            override fun onVideoPlayError(
                contentItem: KsContentPage.ContentItem?,
                errorCode: Int,
                framePosition: Int
            ) {
            }

            override fun onVideoPlayCompleted(contentItem: KsContentPage.ContentItem?) {
                uploadVideoComplete()
            }

            override fun onVideoPlayPaused(contentItem: KsContentPage.ContentItem?) {
                bVideoPause = true
                mTurnHelper.pauseAnimation()
                showPauseDialog()
            }

            override fun onVideoPlayResume(contentItem: KsContentPage.ContentItem?) {
                bVideoPause = false
                mTurnHelper.resumeAnimation()
                hidePauseDialog()
            }
        })
        mKsTubePage?.setPageInteractListener(object : KsTubePage.InteractListener {
            override fun onTubeChannelClick(channelData: KSTubeChannelData?) {
            }

            // A null item is never blocked. Otherwise its episode number must be in
            // mDramaUnlockSet.
            override fun isNeedBlock(contentItem: KsContentPage.ContentItem?): Boolean {
                contentItem?.let {
                    return !mDramaUnlockSet.contains(it.tubeData.episodeNumber)
                }
                return false
            }

            override fun showAdIfNeeded(
                activity: Activity?,
                contentItem: KsContentPage.ContentItem?,
                callback: KsTubePage.RewardCallback?
            ) {
                // Pauses the turntable. For a non-null item it opens the unlock dialog with that
                // item's episode number, and RewardUnlockCallback relays the result to the SDK.
                mTurnHelper.pauseAnimation()
                contentItem?.let {
                    showUnlockDialog(it.tubeData.episodeNumber, RewardUnlockCallback(callback))
                }
            }
        })
        // Requests only this drama's id, so the first tube in the result is taken as this drama.
        mKsTubePage?.requestTube(listOf(drama.id), object : KSTubeLoadListener {
            override fun onError(errorCode: Int, msg: String?) {
            }

            override fun onSuccess(tubeResult: KSTubeResult?) {
                tubeResult ?: return
                tubeResult.tubeList?.let {
                    if (it.size > 0) {
                        val tubeData = it[0]
                        // Sets the starting episode before building the content page, using the
                        // same override rule as the DP widget.
                        tubeData.setWatchEpisodeNum(if (mPageInIndex > 0) mPageInIndex else drama.index)
                        val pageContent = mKsTubePage!!.loadTubeContentPage(tubeData)
                        supportFragmentManager.beginTransaction().add(
                            R.id.fragment_container, pageContent
                                .fragment
                        ).commitAllowingStateLoss()
                    }
                }
            }

        })


    }

    /**
     * Binds views, collects the fly views into their lists and records the animation anchor points
     * after layout. It then wires the buttons, calls initDramaWidget and registers the lottery
     * observer. Last it builds LotteryHelper, WithdrawHelper and DramaTurnController. LiveData
     * delivers only once the activity is started, after onCreate, so the observer sees
     * mLotteryHelper already built.
     */
    private fun initView() {
        DramaTracker.trackTitleOnly(ServiceConstant.decode(""))
        // -1 when the extra is absent. Only positive values are later used as the starting
        // episode.
        mPageInIndex = intent?.getIntExtra(ServiceConstant.decode(""), -1) ?: -1
        val root = findViewById<View>(R.id.layout_root)
        mBottomSpace = findViewById(R.id.space_bottom)
        levelLayout = findViewById(R.id.level_layout)
        val levelText = levelLayout.findViewById<TextView>(R.id.level_text)
        levelText.text = ServiceConstant.decode("") + FeatureConfig.level
        mMoneyView = findViewById(R.id.layout_money)
        mTvEarnMoney = findViewById(R.id.tv_earn_money)
        // Points are divided by exchangeRate and passed to MoneyFormatter with 2. For example,
        // 1234 points at a rate of 100 give 12.34 before formatting.
        mTvEarnMoney.text = MoneyFormatter.format(FeatureConfig.points.toDouble() / FeatureConfig.exchangeRate, 2) + ServiceConstant.decode("")
        mIvRedpacket = findViewById(R.id.iv_redpacket) // 中间红包控件
        mIvFinger = findViewById(R.id.iv_finger) // 手指动画
        mPauseView = findViewById(R.id.pause_view) // 暂停画面
        mPauseFeedAdContainer = findViewById(R.id.ad_container) // 暂停时feed广告
        val redpacketFlyView1 = findViewById<RedpacketFlyView>(R.id.view_fly1) // 飞行相关 START
        val redpacketFlyView2 = findViewById<RedpacketFlyView>(R.id.view_fly2)
        val redpacketFlyView3 = findViewById<RedpacketFlyView>(R.id.view_fly3)
        val redRewardFlyView1 = findViewById<RedRewardFlyView>(R.id.reward_fly1)
        val redRewardFlyView2 = findViewById<RedRewardFlyView>(R.id.reward_fly2)
        val redRewardFlyView3 = findViewById<RedRewardFlyView>(R.id.reward_fly3)
        val redRewardFlyView4 = findViewById<RedRewardFlyView>(R.id.reward_fly4)
        val redRewardFlyView5 = findViewById<RedRewardFlyView>(R.id.reward_fly5)
        val levelRewardFlyView1 = findViewById<LevelRewardFlyView>(R.id.level_reward_fly1)
        val levelRewardFlyView2 = findViewById<LevelRewardFlyView>(R.id.level_reward_fly2)
        val levelRewardFlyView3 = findViewById<LevelRewardFlyView>(R.id.level_reward_fly3)
        val levelRewardFlyView4 = findViewById<LevelRewardFlyView>(R.id.level_reward_fly4)
        val levelRewardFlyView5 = findViewById<LevelRewardFlyView>(R.id.level_reward_fly5)
        mRedPacketFlyViewList.add(redpacketFlyView1)
        mRedPacketFlyViewList.add(redpacketFlyView2)
        mRedPacketFlyViewList.add(redpacketFlyView3)
        mRewardFlyViewList.add(redRewardFlyView1)
        mRewardFlyViewList.add(redRewardFlyView2)
        mRewardFlyViewList.add(redRewardFlyView3)
        mRewardFlyViewList.add(redRewardFlyView4)
        mRewardFlyViewList.add(redRewardFlyView5)
        mLevelFlyViewList.add(levelRewardFlyView1)
        mLevelFlyViewList.add(levelRewardFlyView2)
        mLevelFlyViewList.add(levelRewardFlyView3)
        mLevelFlyViewList.add(levelRewardFlyView4)
        mLevelFlyViewList.add(levelRewardFlyView5)
        // Runs after layout so view positions are real. Turntable packets fly from the first
        // packet view to the money view, and rewards fly from the screen centre. Level rewards fly
        // from two-thirds across at mid-height to the level badge.
        mMoneyView.post(Runnable {
            mTurnRedAnimStartPoint = PointF(redpacketFlyView1.x, redpacketFlyView1.y)
            mTurnRedAnimEndPoint = PointF(mMoneyView.x, mMoneyView.y)
            mRewardAnimStartPoint = PointF(root.width / 2.0f, root.height / 2.0f)
            mRewardAnimEndPoint = PointF(mMoneyView.x, mMoneyView.y)
            // On a 1080 by 2340 root this start point is (720, 1170).
            mLevelAnimStartPoint = PointF(root.width / 3.toFloat() * 2, root.height / 2.0F)
            mLevelAnimEndPoint = PointF(levelLayout.x, levelLayout.y)
        })
        // 初始化飞行相关 END

        // 提现相关初始化
        mBtnWithdraw = findViewById(R.id.btn_withdraw)
        mBtnWithdraw.setOnClickListener {
            onWithdrawBtnClick()
            DramaTracker.trackTitleButtonClick(ServiceConstant.decode(""), ServiceConstant.decode(""))
        }
        mCircleProgressView = findViewById(R.id.circle_progress_view)
        mTvCircleProgress = findViewById(R.id.tv_progress)
        mTvCircleProgress.text =
            DramaConfig.currentProgress.toString() + "/" + DramaConfig.totalProgress
        mBtnTurnReceive = findViewById(R.id.btn_receive)
        mBtnTurnReceive.setOnClickListener {
            // resetPopups is the collect action for a full turntable.
            mTurnHelper.resetPopups()
        }
        mCircleProgressView.setOnClickListener {
            // Tapping the wheel collects only at full progress, and otherwise shows a toast. For
            // example, 3/5 shows the toast and 5/5 collects.
            if (DramaConfig.currentProgress == DramaConfig.totalProgress) {
                mTurnHelper.resetPopups()
            } else {
                Toast.makeText(this, ServiceConstant.decode(""), Toast.LENGTH_SHORT).show()
            }
        }
        mTvTitle = findViewById(R.id.tv_drama_title)
        mBtnSelect = findViewById(R.id.btn_select)
        mBtnSelect.setOnClickListener {
            showSelectDialog()
            val source = intent.getStringExtra(ServiceConstant.decode(""))?:""
            val action = ServiceConstant.decode("")
            mCurrentDrama?.let { DramaTracker.trackDramaButton(source, ServiceConstant.decode(""), action,it) }
        }
        mBtnLike = findViewById(R.id.btn_like)
        mBtnLike.setOnClickListener {
            // Toggles the locally stored like state from the button's current selection, then
            // reports which action was taken.
            mCurrentDrama?.let {
                val isSelect = mBtnLike.isSelected
                if (isSelect) {
                    DramaPrefs.removeDramaLike(it)
                } else {
                    DramaPrefs.addDramaLike(it)
                }
                mBtnLike.isSelected = !isSelect
                val source = intent.getStringExtra(ServiceConstant.decode(""))?:""
                val action = if (isSelect) ServiceConstant.decode("") else ServiceConstant.decode("")
                DramaTracker.trackDramaButton(source, ServiceConstant.decode(""), action,it)
            }

        }
        // 收藏数据
        mBtnCollect = findViewById(R.id.btn_collect)
        // Collecting goes through the view model, and the button and toast flip at once without
        // waiting for the server.
        mBtnCollect.setOnClickListener {
            mCurrentDrama?.let {
                val isSelect = mBtnCollect.isSelected
                if (isSelect) {
                    unCollect(it)
                } else {
                    collect(it)
                }
                mBtnCollect.isSelected = !isSelect
                Toast.makeText(this, ServiceConstant.decode(if (isSelect) "" else ""), Toast.LENGTH_SHORT).show()
                val source = intent.getStringExtra(ServiceConstant.decode(""))?:""
                val action = if (isSelect) ServiceConstant.decode("") else ServiceConstant.decode("")
                DramaTracker.trackDramaButton(source, ServiceConstant.decode(""), action,it)
            }
        }
        mTvLotteryProgress = findViewById(R.id.tv_lottery_progress)
        mTvLotteryProgress.setOnClickListener {
            onLotteryBtnClick()
            DramaTracker.trackTitleButtonClick(ServiceConstant.decode(""), ServiceConstant.decode(""))
        }
        findViewById<View>(R.id.iv_lottery).setOnClickListener {
            onLotteryBtnClick()
            DramaTracker.trackTitleButtonClick(ServiceConstant.decode(""), ServiceConstant.decode(""))
        }
        initDramaWidget()
        // Each lottery update refreshes the helper and label and restarts the countdown loop. When
        // the target is reached it also shows the finger hint and preloads an ad.
        mLotteryViewModel.lotteryResult.observe(this) {
            it ?: return@observe
            mLotteryHelper.showProgress(it)
            // The target is reached when currentTimes >= nextTargetTimes, for example 3 of 3.
            // Otherwise a progress string with both numbers is shown.
            val lotteryStr = if ((it.currentTimes >= it.nextTargetTimes)) {
                ServiceConstant.decode("")
            } else {
                ServiceConstant.decode("") + (it.currentTimes) + ServiceConstant.decode("") + (it.nextTargetTimes)
            }
            mTvLotteryProgress.text = HtmlCompat.fromHtml(lotteryStr, HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Cancels the old loop before relaunching, so only one countdown ticks.
            mLotteryJob?.cancel()
            mLotteryJob = appScope.launch {
                // Loops until cancelled. Each second it decrements focusLotteryCountdown on the
                // data object itself and redraws, until it reaches 0 (3, 2, 1, 0), then keeps
                // running without changing the text. The text shows currentTimes + 1 as the next
                // draw.
                while (true) {
                    delay(1000L)
                    if ((it.focusLotteryCountdown > 0)) {
                        it.focusLotteryCountdown -= 1
                        val countdownStr =
                            ServiceConstant.decode("") + it.focusLotteryCountdown + ServiceConstant.decode("") + (it.currentTimes + 1) + ServiceConstant.decode("")
                        mTvLotteryProgress.text =
                            HtmlCompat.fromHtml(countdownStr, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }
                }
            }
            if (it.currentTimes >= it.nextTargetTimes) {
                playFingerAnim()
                AdPreloader.preload(ServiceConstant.decode(""), this)
            } else {
                stopFingerAnim()
            }
        }
        // 抽奖助手
        mLotteryHelper = LotteryHelper(this, object : LotteryHelper.Listener {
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
                    this@DramaDetailActivity
                )
            }

            override fun onRewardPoint(rewardPoint: Int) {
                // Points are added before the animation, so updateMoney at its end shows the new
                // total.
                FeatureConfig.points += rewardPoint // 更新点数
                RewardFlyAnimator.playRewardAnimation(
                    { playCoinSound() },
                    { updateMoney() },
                    mRewardFlyViewList,
                    mRewardFlyAnimList,
                    mRewardAnimatorSet,
                    mRewardAnimStartPoint,
                    mRewardAnimEndPoint,
                    rewardPoint
                )
            }

            override fun pauseVideo() {
                if (!bVideoPause) {
                    mDpwidget?.fragment?.onPause()
                    bForcePause = true
                }
            }

            override fun resumeVideo() {
                if (bForcePause) {
                    mDpwidget?.fragment?.onResume()
                    bForcePause = false
                }
            }
        }, ServiceConstant.decode(""))

        // 提现助手
        mWithdrawHelper = WithdrawHelper(this, object : WithdrawHelper.Callback {

            override fun onComplete() {
                updateMoney()
                mWithdrawViewModel.getWithdrawData()
            }
        })
        // 转盘助手
        mTurnHelper = DramaTurnController(
            this,
            mCircleProgressView,
            object : DramaTurnController.Listener {
                override fun onProgress(progress: Float) {
                    mCircleProgressView.setProgress(progress)
                }

                override fun onRewardPoint(rewardPoint: Int) {
                    // Plays the level fly animation and the money fly animation together for the
                    // given points.
                    RewardFlyAnimator.playLevelRewardAnimation(
                        {},
                        { updateLevel() },
                        mLevelFlyViewList,
                        mLevelFlyAnimList,
                        mLevelAnimatorSet,
                        mLevelAnimStartPoint,
                        mLevelAnimEndPoint,
                        this@DramaDetailActivity
                    )
                    RewardFlyAnimator.playRewardAnimation(
                        { playCoinSound() },
                        { updateMoney() },
                        mRewardFlyViewList,
                        mRewardFlyAnimList,
                        mRewardAnimatorSet,
                        mRewardAnimStartPoint,
                        mRewardAnimEndPoint,
                        rewardPoint
                    )
                }

                override fun onRefresh() {
                    getLotteryProgressData()
                }

                override fun onTurnFinished() {
                    // When a turn sequence ends, it shows the numeric progress and hides the
                    // collect button.
                    mTvCircleProgress.text =
                        DramaConfig.currentProgress.toString() + "/" + DramaConfig.totalProgress
                    mBtnTurnReceive.visibility = View.GONE
                }

                // After each full turn it updates the label and flies the red packets. It then
                // either switches to the collect state at full progress or starts the next turn.
                // For example, at 4/5 the next turn starts, and at 5/5 the collect button shows
                // and the second new-user popup is scheduled.
                override fun onTurnReward(rewardPoint: Int) { // 转盘转一圈，飞出红包
                    mTvCircleProgress.text =
                        DramaConfig.currentProgress.toString() + "/" + DramaConfig.totalProgress
                    playTurnRedAnim(rewardPoint)
                    if (DramaConfig.currentProgress == DramaConfig.totalProgress) {
                        mTvCircleProgress.text = ServiceConstant.decode("")
                        mBtnTurnReceive.visibility = View.VISIBLE
                        showNewUserTurnRewardGuide()
                    } else {
                        startTurn()
                    }
                }
            })
        AdPreloader.preload(ServiceConstant.decode(""), this)
        AdPreloader.preload(ServiceConstant.decode(""), this)
        levelLayout.setOnClickListener {
            // The level badge opens the withdraw check and refreshes the level afterwards.
            WithdrawEntry.checkAndWithdraw(this, mWithdrawHelper, { updateLevel() }, ServiceConstant.decode(""))
        }
    }

    /**
     * Records the playing episode (0 if unknown). It installs the home-screen widget when the
     * second distinct episode plays, provided the widget is enabled, secondaryMode is on, Android
     * is O or later and the widget was not shown before. For example, playing 1, 1, 2 installs on
     * episode 2. A set that has grown past two never installs.
     */
    private fun checkShowWidget(){
        val episodeIndex = mCurrentDrama?.index ?: 0
        playedEpisodes.add(episodeIndex)
        widgetShown = DramaPrefs.getWidgetState()
        if (!DramaPrefs.getWidgetState() && FeatureSwitch.isWidgetEnabled() && FeatureConfig.secondaryMode && playedEpisodes.size==2 && Build.VERSION.SDK_INT>= Build.VERSION_CODES.O && !widgetShown){
            DramaWidgetHelper.setupWidget(this)
            widgetShown = true
        }
    }

    /**
     * Skips the withdraw dialog and shows the success dialog directly for the available tier.
     */
    private fun newUserAutoWithdraw(withdrawItem: WithdrawItem) { // 新手直接提现
        showNewUserWithdrawSuccessDialog(withdrawItem)
    }

    /**
     * Plays the new-user rewarded video. onShow dismisses the red-packet dialog after 3 s. The
     * reward is claimed with the ad's ecpm on reward, or without it if the ad closes unrewarded,
     * so at most one claim is sent.
     */
    private fun newUserShowAd() {
        AdLoader.loadVideoAd(
            this, FeatureConfig.adPositionId,
            object : AdLoader.AdCallback {
                private var rewarded = false

                override fun onShow() {
                    appScope.launch {
                        delay(3000L)
                        if (!isRunning()) return@launch
                        mNewUserRedDialog?.dismiss()
                    }
                }

                override fun onRewarded(ecpm: Int?) {
                    // Set before the running check, so a later onClosed never sends a second
                    // claim.
                    rewarded = true
                    if (!isRunning()) return
                    mNewUserRedDialog?.dismiss()
                    receiveNewUserReward(ecpm)
                }

                override fun onClosed() {
                    if (!isRunning() || rewarded) return
                    mNewUserRedDialog?.dismiss()
                    receiveNewUserReward()
                }
            })
    }

    /**
     * Ends the new-user flow by re-enabling withdraw and creating the player that initDramaWidget
     * deferred. Several dialogs use it as their exit path.
     */
    private fun newUserStartDrama() {
        mBtnWithdraw.isEnabled = true
        mCurrentDrama?.let {
            if (it.videoSource == ServiceConstant.decode("")) {
                initCsjDramaWidget(it)
            } else if (it.videoSource == ServiceConstant.decode("")) {
                initKsDramaWidget(it)
            }
        }
    }

    private fun onLotteryBtnClick() {
        mLotteryHelper.startLottery()
    }

    private fun onWithdrawBtnClick() {
        mWithdrawHelper.startWithdraw()
    }

    /**
     * Creates a fresh MediaPlayer per sound and releases it on completion, so overlapping rewards
     * can sound together. Nothing plays when the screen is not running.
     */
    internal fun playCoinSound() {
        if (!isRunning()) return
        val coinSound = MediaPlayer.create(this, R.raw.coin)
        coinSound.setOnCompletionListener { it.release() }
        coinSound.start()
    }

    /**
     * Returns early when the finger is already visible, so repeated lottery updates do not stack
     * animators. The finger moves diagonally between 15 dp and 0 every 350 ms and reverses until
     * stopFingerAnim.
     */
    private fun playFingerAnim() {
        if (mIvFinger.visibility == View.VISIBLE) return
        mIvFinger.visibility = View.VISIBLE
        mAnimFinger = ValueAnimator.ofInt(DensityUtil.dp2px(this, 15), 0)
        mAnimFinger?.duration = 350L
        mAnimFinger?.repeatMode = ValueAnimator.REVERSE
        mAnimFinger?.repeatCount = ValueAnimator.INFINITE
        mAnimFinger?.interpolator = LinearInterpolator()
        mAnimFinger?.addUpdateListener { animation: ValueAnimator ->
            val animatedValue = animation.animatedValue as Int
            val value = animatedValue.toFloat()
            mIvFinger.translationX = value
            mIvFinger.translationY = value
        }
        mAnimFinger?.start()
    }

    /**
     * Builds a fresh set of staggered fly animations for the reward views. The coin sound plays at
     * the start, and the money label updates when the whole set ends. The animators stay in
     * mRewardFlyAnimList so onDestroy can cancel them.
     */
    private fun playRewardAnim(rewardPoint: Int) {
        mRewardFlyAnimList.clear()
        val count = mRewardFlyViewList.size
        for (i in 0 until count) {
            val animator = getSingleRewardAnim(i)
            mRewardFlyAnimList.add(animator)
        }
        mRewardAnimatorSet = AnimatorSet()
        mRewardAnimatorSet.playTogether(mRewardFlyAnimList)
        mRewardAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {
                playCoinSound()
            }

            override fun onAnimationEnd(animator: Animator?) {
                updateMoney()
            }

            override fun onAnimationCancel(animator: Animator?) {

            }

            override fun onAnimationRepeat(animator: Animator?) {

            }

        })
        mRewardAnimatorSet.start()
    }

    private fun playTurnRedAnim(rewardPoint: Int) {
        // Labels each packet with the reward as money; for example, 50 points at a rate of 100
        // give 0.5 before formatting. The packets then fly like playRewardAnim.
        mRedPacketFlyViewList.forEach {
            it.setText(
                MoneyFormatter.format(
                    rewardPoint.toDouble() / FeatureConfig.exchangeRate,
                    2
                )
            )
        }
        mRedPacketAnimList.clear()
        val count = mRedPacketFlyViewList.size
        for (i in 0 until count) {
            val animator = getSingleTurnRedAnim(i)
            mRedPacketAnimList.add(animator)
        }
        mTurnRedAnimatorSet = AnimatorSet()
        mTurnRedAnimatorSet.playTogether(mRedPacketAnimList)
        mTurnRedAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {
                playCoinSound()
            }

            override fun onAnimationEnd(animator: Animator?) {
                updateMoney()
            }

            override fun onAnimationCancel(animator: Animator?) {

            }

            override fun onAnimationRepeat(animator: Animator?) {

            }

        })
        mTurnRedAnimatorSet.start()
    }

    /**
     * Claims the new-user reward, passing the ad ecpm (0 by default). On success it adds the
     * points, redraws money and shows the reward dialog, which leads on to the withdraw step. On
     * failure the drama starts directly. A success carrying null data returns without starting the
     * drama.
     */
    private fun receiveNewUserReward(ecpm: Int? = 0) {
        val json = JSONObject().apply {
            put(ServiceConstant.decode(
                ""), ServiceConstant.decode(""))
            put(ServiceConstant.decode(
                ""), JSONObject().apply {
                put(ServiceConstant.decode(
                    ""), ecpm)
            })
        }
        RequestNetData.request(json, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(ServiceConstant.decode(""))
                val success = code in 200..299
                val data = jsonObject.optString(ServiceConstant.decode(""), "")
                if (success && data.isNotBlank()) {
                    val resultData = Gson().fromJson(data, NewUserRewardData::class.java)?.data ?: return
                    val rewardPoint = resultData.rewardPoint
                    FeatureConfig.points += rewardPoint
                    updateMoney()
                    showNewUserRedRewardGuide(rewardPoint)
                } else {
                    newUserStartDrama()
                }
            }
        })
    }

    /**
     * Uploads the current drama and episode as a watch record on every pause. The reply is
     * ignored.
     */
    private fun saveDramaRecord() {
        mCurrentDrama?.let {
            val json = JSONObject().apply {
                put(ServiceConstant.decode(
                    ""), ServiceConstant.decode(""))
                put(ServiceConstant.decode(
                    ""), JSONObject().apply {
                    put(ServiceConstant.decode(
                        ""), it.coverImage)
                    put(ServiceConstant.decode(
                        ""), it.desc)
                    put(ServiceConstant.decode(
                        ""), it.index)
                    put(ServiceConstant.decode(
                        ""), it.id)
                    put(ServiceConstant.decode(
                        ""), it.scriptAuthor)
                    put(ServiceConstant.decode(
                        ""), it.scriptName)
                    put(ServiceConstant.decode(
                        ""), it.title)
                    put(ServiceConstant.decode(
                        ""), it.total)
                    put(ServiceConstant.decode(
                        ""), it.type)
                    put(ServiceConstant.decode(
                        ""), it.videoSource)
                })
            }
            RequestNetData.request(json, NoopJsonCallback())
        }
    }

    /**
     * Alternative new-user dialog. When openNeedWatch is set, the reward is claimed only from
     * onRewarded; otherwise it is claimed at once. The second listener starts the drama.
     */
    private fun showNewUserRedDialogNew() {
        val dialog = NewUserRedDialogNew(this)
        dialog.setDialogListener({
            if (FeatureConfig.openNeedWatch) {
                AdLoader.loadVideoAd(
                    this, FeatureConfig.adPositionId,
                    object : AdLoader.AdCallback {

                        override fun onShow() {
                            appScope.launch {
                                delay(3000L)
                                if (!isRunning()) return@launch
                                mNewUserRedDialog?.dismiss()
                            }
                        }

                        override fun onRewarded(ecpm: Int?) {
                            if (!isRunning()) return
                            dialog.dismiss()
                            receiveNewUserReward(ecpm)
                        }

                        override fun onClosed() {
                        }
                    })
            } else {
                dialog.dismiss()
                receiveNewUserReward()
            }
        }, {
            newUserStartDrama()
        })
        dialog.show()
    }

    /**
     * Stores the dialog in mNewUserRedDialog so the ad and reward callbacks can dismiss it. The
     * confirm action runs once. With openNeedWatch it first asks the server whether an ad is
     * needed, and otherwise it claims at once. The other action starts the drama.
     */
    private fun showNewUserRedDialogPlus() {
        mNewUserRedDialog = NewUserRedDialogPlus(this).apply {
            setDialogListener({
                if (bNewUserLoginComplete) return@setDialogListener
                bNewUserLoginComplete = true
                if (FeatureConfig.openNeedWatch) {
                    checkNewUserNeedAd()
                } else {
                    mNewUserRedDialog?.dismiss()
                    receiveNewUserReward()
                }
            }, {
                newUserStartDrama()
            })
            show()
        }
    }

    // 新手红包领取成功奖励提示
    private fun showNewUserRedRewardGuide(rewardPoint: Int) {
        val dialog = NewUserRedRewardDialog(this, rewardPoint)
        // Closing the reward dialog moves on to loading the withdraw tiers.
        dialog.setDialogListener({
            getNewUserWithdrawData()
        })
        dialog.show()
    }

    private fun showNewUserTurnGuide() {
        mTurnHelper.scheduleFirstPopup()
    }

    private fun showNewUserTurnRewardGuide() {
        mTurnHelper.scheduleSecondPopup()
    }

    private fun showNewUserWithdrawDialog() {
        // Opens WithdrawDialog with true as its second argument. Closing it starts the drama, and
        // a successful withdraw is handled by WithdrawSuccessCallback.
        val dialog = WithdrawDialog(this, true)
        dialog.setDialogListener(null) {
            newUserStartDrama()
        }
        dialog.setWithdrawCallback(WithdrawSuccessCallback(dialog, this))
        dialog.show()
    }

    /**
     * Confirming deducts the tier's points, redraws money, starts the drama and reloads withdraw
     * data. The other action only starts the drama.
     */
    internal fun showNewUserWithdrawSuccessDialog(item: WithdrawItem) {
        WithdrawSuccessDialog(this, item)
            .apply {
                setDialogListener({
                    FeatureConfig.points -= item.point
                    updateMoney()
                    newUserStartDrama()
                    mWithdrawViewModel.getWithdrawData()
                }, {
                    newUserStartDrama()
                })
                show()
            }
    }

    /**
     * Shows the pause overlay and loads a banner only on the change from hidden to visible, so
     * repeated pause events load one ad.
     */
    private fun showPauseDialog() {
        if (!isRunning()) return
        if (mPauseView.visibility != View.VISIBLE) {
            mPauseView.visibility = View.VISIBLE
            AdLoader.loadBannerAd(this, mPauseFeedAdContainer, ServiceConstant.decode(""))
        }
    }

    /**
     * Builds a new bottom sheet each time, with tabs of 20 episodes and a 3-column grid for the
     * selected tab. A tap jumps the active player to the chosen episode. Showing the sheet
     * force-pauses the DP video, and cancelling it resumes the video.
     */
    private fun showSelectDialog() {
        mDramaIndexSelectDialog =
            BottomSheetDialog(this, R.style.BottomSheetStyle)
        mDramaIndexSelectDialog?.setCanceledOnTouchOutside(false)
        val window = mDramaIndexSelectDialog?.window
        window?.setDimAmount(0.0F)
        val dialogView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_drama_index_select, null)
        mDramaIndexSelectDialog?.setContentView(dialogView)
        dialogView.findViewById<View>(R.id.btn_close).setOnClickListener {
            hideSelectDialog()
        }
        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_drama_title)
        val tvTotal = dialogView.findViewById<TextView>(R.id.tv_drama_total)
        val dramaIndexRv = dialogView.findViewById<RecyclerView>(R.id.rcy_drama_index)
        dramaIndexRv.layoutManager = GridLayoutManager(this, 3)
        dramaIndexRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.set(
                    DensityUtil.dp2px(
                        this@DramaDetailActivity,
                        5
                    ), DensityUtil.dp2px(
                        this@DramaDetailActivity,
                        5
                    ), DensityUtil.dp2px(
                        this@DramaDetailActivity,
                        5
                    ), DensityUtil.dp2px(
                        this@DramaDetailActivity,
                        5
                    )
                )
            }
        })
        tabLayout = dialogView.findViewById(R.id.select_tab)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The tab label is split into its two bounds and expanded into one item per episode.
            // For example, bounds 21 and 40 give 20 items.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                tab.text?.let { text: CharSequence ->
                    val split = text.split(ServiceConstant.decode("").toRegex())
                    var startIndex = split[0].toInt()
                    val endIndex = split[1].toInt()
                    // Cleared and refilled in place because the adapter holds this list.
                    mDramaIndexSelectTabData.clear()
                    while (startIndex <= endIndex) {
                        val item = DramaIndexItem(startIndex)
                        mDramaIndexSelectTabData.add(item)
                        startIndex++
                    }
                    mDramaIndexSelectAdapter?.notifyDataSetChanged()
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        mCurrentDrama?.let {
            tvTitle.text = it.title
            tvTotal.text = ServiceConstant.decode("") + it.total + ""
            mDramaIndexSelectTabList.clear()
            // Chunks of 20: a total of 45 gives 1-20, 21-40 and 41-45. A total of 0 gives no tabs.
            var startIndex = 1
            while (startIndex <= it.total) {
                var endIndex = startIndex + 19
                if (endIndex > it.total) {
                    endIndex = it.total
                }
                mDramaIndexSelectTabList.add(startIndex.toString() + "-" + endIndex)
                startIndex = endIndex + 1
            }
            val count = mDramaIndexSelectTabList.size
            for (i in 0 until count) {
                val tab = tabLayout.newTab()
                tab.text = mDramaIndexSelectTabList[i]
                // Adding the first tab selects it and fires the tab listener, which fills the grid
                // list.
                tabLayout.addTab(tab)
            }
            mDramaIndexSelectAdapter = DramaIndexSelectAdapter(mDramaIndexSelectTabData, it.index, mDramaUnlockSet)
            dramaIndexRv.adapter = mDramaIndexSelectAdapter
            // Selects the tab holding the current episode. Index 25 gives (25 - 1) / 20 = 1, the
            // second tab. Index 0 also maps to tab 0, because integer division truncates toward
            // zero.
            val pos = (it.index - 1) / 20
            tabLayout.selectTab(tabLayout.getTabAt(pos))
            mDramaIndexSelectAdapter?.setCurIndex(it.index)
            mDramaIndexSelectAdapter?.notifyDataSetChanged()
            // The tapped episode goes to whichever player matches videoSource. The report uses a
            // copy, so mCurrentDrama's index is left for the play callback to update.
            mDramaIndexSelectAdapter?.setOnItemClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as DramaIndexItem
                hideSelectDialog()
                val drama = mCurrentDrama
                if (drama != null) {
                    if (drama.videoSource == ServiceConstant.decode("")) {
                        mDpwidget?.setCurrentDramaIndex(item.index)
                    } else if (drama.videoSource == ServiceConstant.decode("")) {
                        mKsTubePage?.playSelectPage(item.index)
                    }
                    val source = intent.getStringExtra(ServiceConstant.decode(""))?:""
                    val action = ServiceConstant.decode("")
                    val newData = DramaBean.copy(drama)
                    newData.index = item.index
                    DramaTracker.trackDramaButton(source, ServiceConstant.decode(""), action,newData)
                }
            }
        }
        // Pauses only if the video is playing, and marks it as a forced pause so the cancel
        // listener resumes only what it paused.
        mDramaIndexSelectDialog?.setOnShowListener {
            if (!bVideoPause) {
                mDpwidget?.fragment?.onPause()
                bForcePause = true
            }
        }
        mDramaIndexSelectDialog?.setOnCancelListener {
            if (bForcePause) {
                mDpwidget?.fragment?.onResume()
                bForcePause = false
            }
        }
        mDramaIndexSelectDialog?.show()
    }

    private fun showSlideGuide() {
        // Shows the slide guide once, since the pref is cleared right after the first show.
        if (DramaPrefs.getDramaDetailSlideGuide()) {
            DialogSlideGuide(this).show()
            DramaPrefs.setDramaDetailSlideGuide(false)
        }
    }

    private fun showTurnGuide() {
        mTurnHelper.scheduleTurnGuide()
    }

    /**
     * Unlock offer for episode index. Watching the rewarded ad dismisses the dialog, reports
     * success through callback, sends the unlock request and refreshes lottery progress. Declining
     * cancels through callback and loads an interstitial. The delayed interstitial timer is
     * stopped while the dialog is visible and restarted when it is dismissed.
     */
    private fun showUnlockDialog(index: Int, callback: UnlockCallback? = null) {
        val dialog = UnlockDialog(this)
        dialog.setDialogListener({
            // Repeated taps within the throttle window are ignored.
            if (ClickThrottle.isThrottled()) return@setDialogListener
            val source = intent.getStringExtra(ServiceConstant.decode(""))?:""
            val action = ServiceConstant.decode("")
            mCurrentDrama?.let { DramaTracker.trackDramaButton(source, ServiceConstant.decode(""), action,it) }
            AdLoader.loadVideoAd(
                this,
                ServiceConstant.decode(""),
                object : AdLoader.AdCallback {
                    override fun onShow() {
                    }

                    override fun onClosed() {
                    }

                    override fun onRewarded(ecpm: Int?) {
                        if (!isRunning()) return
                        dialog.dismiss()
                        callback?.onSuccess()
                        unlock(index, ecpm)
                        getLotteryProgressData()
                    }
                });
        }, {
            callback?.onUnlockCancel()
            dialog.dismiss()
            AdLoader.loadInterstitialAd(
                this,
                ServiceConstant.decode("")
            )
        });
        dialog.setOnShowListener { stopInteractionAdJob() }
        dialog.setOnDismissListener { startInteractionAdJob() }
        dialog.show();
    }

    // 显示解锁红包弹窗
    private fun showUnlockRedPacketDialog(rewardPoint: Int) {
        // Both dialog actions play the reward and level fly animations, and the second also loads
        // an interstitial. unlock has already added the points, so the money label catches up when
        // the fly ends.
        val money = MoneyFormatter.format(rewardPoint.toDouble() / FeatureConfig.exchangeRate, 2)
        UnlockRedpacketDialog(this, money)
            .apply {
                show()
                setDialogListener({
                    playRewardAnim(rewardPoint)
                    RewardFlyAnimator.playLevelRewardAnimation(
                        {},
                        { updateLevel() },
                        mLevelFlyViewList,
                        mLevelFlyAnimList,
                        mLevelAnimatorSet,
                        mLevelAnimStartPoint,
                        mLevelAnimEndPoint,
                        this@DramaDetailActivity
                    )
                }, {
                    playRewardAnim(rewardPoint)
                    RewardFlyAnimator.playLevelRewardAnimation(
                        {},
                        { updateLevel() },
                        mLevelFlyViewList,
                        mLevelFlyAnimList,
                        mLevelAnimatorSet,
                        mLevelAnimStartPoint,
                        mLevelAnimEndPoint,
                        this@DramaDetailActivity
                    )
                    AdLoader.loadInterstitialAd(
                        this@DramaDetailActivity,
                        ServiceConstant.decode("")
                    )
                })
            }
    }

    /**
     * Restarts the timer, so only one is pending. After longDelaySeconds in secondaryMode, or
     * shortDelaySeconds otherwise, one interstitial loads. For example, a delay of 30 waits 30 000
     * ms.
     */
    private fun startInteractionAdJob() {
        mInteractionAdJob?.cancel()
        mInteractionAdJob = appScope.launch {
            val delaySeconds = if (FeatureConfig.secondaryMode) {
                DramaConfig.longDelaySeconds
            } else {
                DramaConfig.shortDelaySeconds
            }
            delay(delaySeconds * 1000L)
            AdLoader.loadInterstitialAd(
                this@DramaDetailActivity,
                ServiceConstant.decode("")
            )
        }
    }

    private fun startTurn() {
        mTurnHelper.startAnimation()
    }

    private fun stopFingerAnim() {
        // Cancels the finger animator and strips its listeners; playFingerAnim creates a new
        // animator next time.
        mIvFinger.visibility = View.GONE
        mAnimFinger?.cancel()
        mAnimFinger?.removeAllUpdateListeners()
        mAnimFinger?.removeAllListeners()
    }

    private fun stopInteractionAdJob() {
        mInteractionAdJob?.cancel()
    }

    private fun unCollect(data: DramaBean) {
        mDramaViewModel.unCollectDrama(data)
    }

    /**
     * Sends the unlock for episode index, with the ad ecpm when present. A successful reply adds
     * rewardPoint to points and marks index as current in the adapter. It replaces the unlock set
     * when the list is non-empty and shows the reward dialog whenever the list is non-null. A
     * failed reply changes nothing.
     */
    private fun unlock(index: Int, adEcpm: Int? = null) {
        mCurrentDrama?.let {
            val json = JSONObject().apply {
                put(ServiceConstant.decode(
                    ""), ServiceConstant.decode(""))
                put(ServiceConstant.decode(
                    ""), JSONObject().apply {
                    put(ServiceConstant.decode(
                        ""), index)
                    put(ServiceConstant.decode(
                        ""), it.id)
                    put(ServiceConstant.decode(
                        ""), it.videoSource)
                    adEcpm?.let { ecpm ->
                        put(ServiceConstant.decode(""), ecpm)
                    }
                })
            }
            RequestNetData.request(json, object : JsonCallback {
                override fun callback(jsonObject: JSONObject) {
                    val code = jsonObject.optInt(ServiceConstant.decode(""))
                    val success = code in 200..299
                    val data = jsonObject.optString(ServiceConstant.decode(""), "")
                    if (success && data.isNotBlank()) {
                        val resultData = Gson().fromJson(data, UnlockDataBean::class.java)?.data
                            ?: return
                        FeatureConfig.points += resultData.rewardPoint
                        mDramaIndexSelectAdapter?.setCurIndex(index)
                        val unlockedList = resultData.unlockedList
                        if (unlockedList != null) {
                            if (unlockedList.isNotEmpty()) {
                                mDramaUnlockSet.clear()
                                mDramaUnlockSet.addAll(unlockedList)
                                mDramaIndexSelectAdapter?.notifyDataSetChanged()
                            }
                            showUnlockRedPacketDialog(resultData.rewardPoint)
                        }
                    }
                }
            })
        }
    }

    /**
     * Reloads the avatar only when a URL is set, then redraws the level text.
     */
    internal fun updateLevel() {
        val imgView = levelLayout.findViewById<ImageView>(R.id.user_Img)
        val levelText = levelLayout.findViewById<TextView>(R.id.level_text)
        if (FeatureConfig.avatarUrl.isNotEmpty()) {
            Glide.with(this).load(FeatureConfig.avatarUrl).circleCrop().into(imgView)
        }
        levelText.text = ServiceConstant.decode("") + FeatureConfig.level
    }

    internal fun updateMoney() {
        mTvEarnMoney.text = MoneyFormatter.format(FeatureConfig.points.toDouble() / FeatureConfig.exchangeRate, 2) + ServiceConstant.decode("")
    }

    private fun updateSelectDialog() {
    }

    private fun updateTurn() { // 已转满则显示领取, 否则在播放后开始转
        val full = DramaConfig.currentProgress == DramaConfig.totalProgress
        mTvCircleProgress.text = if (full) ServiceConstant.decode("") else DramaConfig.currentProgress.toString() + "/" + DramaConfig.totalProgress
        mBtnTurnReceive.visibility = if (full) View.VISIBLE else View.GONE
        // Example: at 5/5 the collect state shows and the animation ends. At 2/5 before any play,
        // only "2/5" is shown, because mTurnStart is still false.
        if (full) mTurnHelper.endAnimation() else if (mTurnStart) startTurn()
    }

    /**
     * Runs on every resume, so money, turntable and level changes made elsewhere show up.
     */
    private fun updateView() {
        updateMoney()
        updateTurn()
        updateLevel()
    }

    /**
     * Reports the finished episode of the current drama. JsonResultCallback handles the reply.
     */
    private fun uploadVideoComplete() {
        if (mCurrentDrama != null) {
            val json = JSONObject().apply {
                put(ServiceConstant.decode(
                    ""), ServiceConstant.decode(""))
                put(ServiceConstant.decode(
                    ""), JSONObject().apply {
                    put(ServiceConstant.decode(
                        ""), mCurrentDrama!!.index)
                    put(ServiceConstant.decode(
                        ""), mCurrentDrama!!.id)
                    put(ServiceConstant.decode(
                        ""), mCurrentDrama!!.videoSource)
                })
            }
            RequestNetData.request(json, JsonResultCallback())
        }
    }

    /**
     * Always sets RESULT_OK with the current episode index, but closes only when bCanFinish is
     * true. Any other finish call just updates the result.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK, Intent().apply { putExtra(ServiceConstant.decode(""), mCurrentDrama?.index) })
        if (bCanFinish) {
            super.finish()
        }
        EventLogger.log(TAG, ServiceConstant.decode(""))
    }
    /**
     * Back never closes the screen directly. It shows RetentionDialog, and leaving through that
     * dialog enables finish.
     */
    override fun onBackPressed(){
        EventLogger.log(TAG, ServiceConstant.decode(""))
        RetentionDialog(this,
        object : RetentionDialog.RetentionListener{
            override fun onLeave() {
                bCanFinish =true
                this@DramaDetailActivity.finish()
            }
        }
        ).show()
    }
    /**
     * Hides the navigation bar, then binds views and builds helpers, then starts the network loads
     * that write into those views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideVirtualButton()
        initView()
        initData()
    }

    /**
     * Strips listeners before cancelling, so cancellation cannot run updateMoney from
     * onAnimationEnd on a destroyed screen. The casts hold because the fly builders only add
     * ValueAnimators to these lists.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRewardFlyAnimList.forEach {
            (it as ValueAnimator).removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
        }
        mRedPacketAnimList.forEach {
            (it as ValueAnimator).removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
        }
        mTurnRedAnimatorSet.removeAllListeners()
        mTurnRedAnimatorSet.cancel()
        mRewardAnimatorSet.removeAllListeners()
        mRewardAnimatorSet.cancel()
        mLotteryJob?.cancel()
        stopFingerAnim()
        mKsTubePage?.destroy()
        mLotteryJob?.cancel()
    }

    /**
     * Stops the interstitial timer and saves the watch record on every pause.
     */
    override fun onPause() {
        super.onPause()
        bIsPause = true
        stopInteractionAdJob()
        saveDramaRecord()
    }

    /**
     * Restarts the interstitial timer and refreshes money, turntable and level.
     */
    override fun onResume() {
        super.onResume()
        bIsPause = false
        startInteractionAdJob()
        updateView()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideVirtualButton()
    }

    /**
     * Link from showUnlockDialog back to the player SDK: onSuccess after a rewarded ad,
     * onUnlockCancel when the offer is declined. showUnlockDialog calls onUnlockCancel without an
     * index.
     */
    interface UnlockCallback {
        fun onSuccess()
        fun onUnlockCancel(index: Int? = null)
    }
}
