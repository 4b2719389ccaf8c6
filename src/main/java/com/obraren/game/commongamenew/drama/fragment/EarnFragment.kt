/*
 * Runs an earning screen with a seven-day sign-in grid, a task list and a withdraw progress bar.
 * Each area is fetched through RequestNetData; its JSON callback parses the data string with Gson
 * and refills a list that an adapter shares, keeping the same list instance. Sign-in and task
 * rewards first add their points to FeatureConfig, then show a dialog. The dialog's callbacks
 * start coin-fly animations, which refresh the balance and level views from FeatureConfig.
 * initView must run before initData, and the layout pass must finish before any animation, because
 * the animation points are only set in a posted runnable.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.media.MediaPlayer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.gson.Gson
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.relax.game.business.ad.AdManager
import com.relax.game.data.net.RequestNetData
import com.relax.game.utils.util.DensityUtil
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.activity.MineActivity
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.adapter.SignAdapter
import com.obraren.game.commongamenew.drama.adapter.TaskAdapter
import com.obraren.game.commongamenew.drama.data.SignDataBean
import com.obraren.game.commongamenew.drama.data.SignItem
import com.obraren.game.commongamenew.drama.data.SignRewardBean
import com.obraren.game.commongamenew.drama.data.TaskDataBean
import com.obraren.game.commongamenew.drama.data.TaskItem
import com.obraren.game.commongamenew.drama.data.TaskRewardBean
import com.obraren.game.commongamenew.drama.dialog.SignRewardDialog
import com.obraren.game.commongamenew.drama.dialog.TaskRewardDialog
import com.obraren.game.commongamenew.drama.model.LotteryViewModel
import com.obraren.game.commongamenew.drama.widget.HorizontalProgressView
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import com.obraren.game.commongamenew.leiting

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import unnamed.ClickGuard
import unnamed.DramaTracker
import unnamed.EventMessage
import unnamed.JsonCallback
import unnamed.WithdrawHelper
import unnamed.FeatureConfig
import unnamed.RewardFlyAnimator
import unnamed.MoneyFormatter

/**
 * 赚钱
 */
class EarnFragment(delay: Boolean? = false) :
    BaseFragment(R.layout.fragment_earn, delay) {

    /**
     * Main-thread scope used only for the delayed balance refresh. onDestroy cancels it, so a
     * refresh launched after that never runs.
     */
    private val appScope = CoroutineScope(Dispatchers.Main)

    //提现数据
    private lateinit var mTvMoneyRemain: TextView
    private lateinit var mTvWithdrawRemain: TextView
    private lateinit var mProgressView: HorizontalProgressView

    //红包动画
    private lateinit var mIvRedpacket: ImageView
    /**
     * All four points are assigned inside the mIvRedpacket.post block in initView, once the root
     * view has a size. Reading them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mRewardAnimStartPoint: PointF
    private lateinit var mRewardAnimEndPoint: PointF
    private lateinit var mLevelAnimStartPoint: PointF
    private lateinit var mLevelAnimEndPoint: PointF

    //签到
    private lateinit var mBtnSign: View
    private lateinit var mRcySign: RecyclerView
    private lateinit var mSignAdapter: SignAdapter
    /**
     * Backs SignAdapter. Responses clear and refill this same instance and never replace it, so
     * the adapter built in initView always sees the current days.
     */
    private val mSignList: MutableList<SignItem> = mutableListOf()

    //任务
    private lateinit var mTvTaskAdTips: TextView
    private lateinit var mRcyTask: RecyclerView
    private lateinit var mTaskAdapter: TaskAdapter
    /**
     * Backs TaskAdapter, shared the same way as mSignList. Both getTaskData and taskReward clear
     * and refill it.
     */
    private val mTaskList: MutableList<TaskItem> = mutableListOf()

    /**
     * Created on first use through getActivityScopeViewModel. Here it is only asked to refresh
     * lottery progress after a rewarded ad.
     */
    private val mLotteryViewModel by lazy {
        getActivityScopeViewModel(LotteryViewModel::class.java)
    }

    /**
     * Assigned in initView. The withdraw button calls startWithdraw on it.
     */
    private lateinit var mWithdrawHelper: WithdrawHelper

    /**
     * 获取签到数据
     */
    private fun getSignData() {
        // The request is a single key/value pair. The callback reads the code and data fields from
        // the response.
        val json = JSONObject()
        json.put(leiting.huren(""), leiting.huren(""))
        RequestNetData.request(json, object : JsonCallback {

            override fun callback(response: JSONObject) {
                val code = response.optInt(leiting.huren(""))
                // Any 2xx code counts as success. On failure or blank data nothing changes, and
                // the current list stays as it is.
                val isSuccess = code in 200..299
                val data = response.optString(leiting.huren(""), "")
                if (isSuccess && data.isNotBlank()) {
                    val gson = Gson()
                    val bean: SignDataBean? =
                        gson.fromJson(data, SignDataBean::class.java)
                    bean?.run {
                        bean.data?.run {
                            val newList = this.signList ?: mutableListOf()
                            mSignList.clear()
                            newList.forEach {
                                // The day-7 entry gets itemType 1 and every other day gets 0. For
                                // example, days 1 to 7 map to 0,0,0,0,0,0,1.
                                it.itemType = if (it.day == 7) {
                                    1
                                } else {
                                    0
                                }
                                mSignList.add(it)
                            }
                            // The response may arrive before initView has built the adapter. In
                            // that case only mSignList is filled, and the adapter created later
                            // reads it.
                            if (::mSignAdapter.isInitialized) {
                                mSignAdapter.notifyDataSetChanged()
                                // The button stays enabled only while today's sign-in has not been
                                // done.
                                mBtnSign.isEnabled = !this@run.isTodaySign
                            }
                        }
                    }
                }

            }
        })
    }

    private fun getLotteryProgressData() {
        // Called after each rewarded ad, both for sign-in and for the ad task.
        mLotteryViewModel.requestLotteryProgressData()
    }

    /**
     * 获取任务数据
     */
    private fun getTaskData() {
        val json = JSONObject()
        json.put(leiting.huren(""), leiting.huren(""))
        RequestNetData.request(json, object : JsonCallback {

            override fun callback(response: JSONObject) {
                val code = response.optInt(leiting.huren(""))
                val isSuccess = code in 200..299
                val data = response.optString(leiting.huren(""), "")
                // Touches mTaskAdapter and mTvTaskAdTips without an initialization check, so it
                // relies on initData having passed its own check first.
                if (isSuccess && data.isNotBlank()) {
                    val gson = Gson()
                    val bean: TaskDataBean? =
                        gson.fromJson(data, TaskDataBean::class.java)
                    bean?.run {
                        bean.data?.run {
                            val newList = this.taskList ?: mutableListOf()
                            mTaskList.clear()
                            mTaskList.addAll(newList)
                            mTaskAdapter.notifyDataSetChanged()
                            mTvTaskAdTips.visibility = View.VISIBLE
                            var remainingTimes = 0
                            // Takes remainingTimes from the first task whose taskType is 1. If no
                            // such task exists, the tip shows 0.
                            for (task in newList) {
                                if (task.taskType == 1) {
                                    remainingTimes = task.remainingTimes
                                    break
                                }
                            }
                            val spannableString =
                                SpannableString(leiting.huren("") + remainingTimes + leiting.huren(""))
                            // Colours the characters from index 4 up to, but not including, length
                            // minus 5. For a 12-character string that is indices 4 to 6. The
                            // surrounding text must leave at least 4 characters before and 5
                            // after, or setSpan throws.
                            spannableString.setSpan(
                                        ForegroundColorSpan(Color.parseColor(leiting.huren(""))),
                                4,
                                spannableString.length - 5,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                            )
                            mTvTaskAdTips.run {
                                text = spannableString
                            }
                        }
                    }
                }
            }
        })
    }

    @SuppressLint("SuspiciousIndentation")
    private fun getWithdrawData() {
        // Returns quietly until initView has bound the views, because onResume can call this too.
        if (!::mTvMoneyRemain.isInitialized) {
            return
        }
        // Money is points divided by the point rate, and the Double numerator keeps the fraction.
        // For example, 12345 points at a rate of 10000 gives 1.2345 before MoneyFormatter.format
        // is applied with 2.
        val moneyRemain = FeatureConfig.getPoint().toDouble() / FeatureConfig.getPointRate()
        mTvMoneyRemain.text = MoneyFormatter.format(moneyRemain, 2)
        // Progress is a float ratio. For example, 30 of a target of 100 gives 0.3. A target of 0
        // yields Infinity or NaN instead of an exception.
        mProgressView.setProgress(
            FeatureConfig.getWithdrawProgress().toFloat() / FeatureConfig.getWithdrawTarget().toFloat())
        // Shows the target minus the progress between two strings. With the numbers above that is
        // 70.
        mTvWithdrawRemain.text =
            leiting.huren("") + (FeatureConfig.getWithdrawTarget() - FeatureConfig.getWithdrawProgress()) + leiting.huren("")
    }

    /**
     * 签到
     */
    private fun sign(adEcpm: Int? = null) {
        val json = JSONObject()
        val params = JSONObject()
        // The ad's ecpm goes into the nested params object only when the ad reported one.
        if (adEcpm != null) params.put(leiting.huren(""), adEcpm)
        json.put(leiting.huren(""), params)
        json.put(leiting.huren(""), leiting.huren(""))
        RequestNetData.request(json, object : JsonCallback {

            override fun callback(response: JSONObject) {
                val code = response.optInt(leiting.huren(""))
                val isSuccess = code in 200..299
                val data = response.optString(leiting.huren(""), "")

                if (isSuccess && data.isNotBlank()) {
                    val gson = Gson()
                    val bean: SignRewardBean? =
                        gson.fromJson(data, SignRewardBean::class.java)
                    bean?.run {
                        val newData = bean.data
                        newData?.run {
                            val newList = this.signList ?: mutableListOf()
                            mSignList.clear()
                            // Counts the signed days in the new list, and the dialog shows that
                            // count.
                            var signCount = 0
                            newList.forEach {
                                it.itemType = if (it.day == 7) 1 else 0
                                mSignList.add(it)
                                if (it.isSign) signCount++
                            }
                            // No initialization check here. The request only starts from the sign
                            // button's ad callback, and initView has set that button up.
                            mSignAdapter.notifyDataSetChanged()
                            mBtnSign.isEnabled = !this@run.isTodaySign
                            // Points are added and the dialog is shown only when the server
                            // reports today as signed. The points are added locally before the
                            // dialog, so the balance refresh after the animation reads the new
                            // total.
                            if (this@run.isTodaySign) {
                                FeatureConfig.setPoint(FeatureConfig.getPoint() + newData.rewardPoint)
                                showSignRewardDialog(signCount, newData.rewardPoint)
                            }
                        }
                    }
                }

            }
        })
    }


    /**
     * 展示签到奖励弹框
     */
    private fun showSignRewardDialog(dayCount: Int, rewardCount: Int) {
        // Converts reward points to money the same way as the balance, for example 500 points at a
        // rate of 10000 gives 0.05.
        val rewardMoney =
            MoneyFormatter.format(rewardCount.toDouble() / FeatureConfig.getPointRate(), 2)
        val dialog = SignRewardDialog(requireActivity(), dayCount, rewardMoney)
        dialog.show()
        // Both callbacks given to the dialog start the same animation, so the coins fly whichever
        // way the dialog finishes.
        dialog.setDialogListener({
            playRewardAnim(rewardCount)
        }, {
            playRewardAnim(rewardCount)
        })
    }


    /**
     * 更新等级进度
     */
    private fun updateLevel() {
        // Repeats the progress and remaining-count update from getWithdrawData. RewardFlyAnimator
        // receives it as a callback.
        mProgressView.setProgress(
            FeatureConfig.getWithdrawProgress().toFloat() / FeatureConfig.getWithdrawTarget().toFloat())
        mTvWithdrawRemain.text =
            leiting.huren("") + (FeatureConfig.getWithdrawTarget() - FeatureConfig.getWithdrawProgress()) + leiting.huren("")
    }

    /**
     * 更新余额
     */
    private fun updateMoney() {
        // Formats the balance like getWithdrawData and adds a suffix string after the number.
        mTvMoneyRemain.text =
            MoneyFormatter.format(FeatureConfig.getPoint().toDouble() / FeatureConfig.getPointRate(), 2) + leiting.huren("")
    }

    /**
     * 领取任务奖励
     */
    private fun taskReward(taskType: Int, taskId: Long? = null, adEcpm: Int? = null) {
        val json = JSONObject()
        json.put(leiting.huren(""), leiting.huren(""))
        val params = JSONObject()
        params.put(leiting.huren(""), taskType)
        if (taskId != null) params.put(leiting.huren(""), taskId)
        if (adEcpm != null) params.put(leiting.huren(""), adEcpm)
        json.put(leiting.huren(""), params)
        RequestNetData.request(json, object : JsonCallback {

            override fun callback(response: JSONObject) {
                // Drops the response when isRunning is false, so nothing touches views or opens a
                // dialog on a fragment that is no longer running.
                if (!isRunning) {
                    return
                }
                val code = response.optInt(leiting.huren(""))
                val isSuccess = code in 200..299
                val data = response.optString(leiting.huren(""), "")
                if (isSuccess && data.isNotBlank()) {
                    val gson = Gson()
                    val bean: TaskRewardBean? =
                        gson.fromJson(data, TaskRewardBean::class.java)
                    bean?.run {
                        val newData = bean.data
                        newData?.run {
                            val newList = this.taskList ?: mutableListOf()
                            mTaskList.clear()
                            mTaskList.addAll(newList)
                            // The list is refilled before this check, so the next adapter built
                            // over mTaskList still shows the new tasks even when the views are not
                            // ready.
                            if (!::mTaskAdapter.isInitialized) {
                                return
                            }
                            mTaskAdapter.notifyDataSetChanged()
                            mTvTaskAdTips.visibility = View.VISIBLE
                            var remainingTimes = 0
                            for (task in newList) {
                                if (task.taskType == 1) {
                                    remainingTimes = task.remainingTimes
                                    break
                                }
                            }
                            val spannableString =
                                SpannableString(leiting.huren("") + remainingTimes + leiting.huren(""))
                            spannableString.setSpan(
                                ForegroundColorSpan(Color.parseColor(leiting.huren("")))
                                ,
                                4,
                                spannableString.length - 5,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                            )
                            mTvTaskAdTips.text = spannableString
                            // The balance is credited before the dialog. The later coin animation
                            // then refreshes the text from this total.
                            FeatureConfig.setPoint(FeatureConfig.getPoint() + newData.rewardPoint)
                            showTaskRewardDialog(newData.rewardPoint)

                        }
                    }
                }
            }
        })
    }

    /**
     * 展示任务奖励弹框
     */
    private fun showTaskRewardDialog(rewardCount: Int) {
        val rewardMoney =
            MoneyFormatter.format(rewardCount.toDouble() / FeatureConfig.getPointRate(), 2)
        val dialog = TaskRewardDialog(
            requireActivity(),
            rewardMoney
        )
        dialog.show()
        dialog.setDialogListener({
            // Both dialog callbacks start the same shared coin and level animation.
            playLevelAnim(rewardCount)
        }, {
            playLevelAnim(rewardCount)
        })
    }

    private fun playCoinSound() {
        // Skipped when isRunning is false. Each call creates its own MediaPlayer, which releases
        // itself when playback completes.
        if (!isRunning) {
            return
        }
        val mp = MediaPlayer.create(context, R.raw.coin)
        mp.setOnCompletionListener { it.release() }
        mp.start()
    }


    /**
     * 红包雨动画效果
     */
    private fun playRewardAnim(rewardCount: Int) {
        playRewardFlyAnimations()
    }

    /**
     * 任务奖励动画
     */
    private fun playLevelAnim(rewardPoint: Int) {
        playRewardFlyAnimations()
    }


    /**
     * Five RedRewardFlyView instances, added in initView. Their list index matches the index
     * passed to playSingleRewardAnim.
     */
    private val mRewardFlyViewList =
        mutableListOf<RedRewardFlyView>()
    /**
     * Cleared at the start of each round and filled by playSingleRewardAnim. onDestroy cancels
     * every animator in it.
     */
    private val mRewardFlyAnimList =
        mutableListOf<ValueAnimator>()
    /**
     * The level views, their animators and the set are handed to
     * RewardFlyAnimator.playLevelRewardAnimation, which works on them directly.
     */
    private val mLevelFlyViewList = mutableListOf<LevelRewardFlyView>()
    private val mLevelFlyAnimList = mutableListOf<Animator>()
    private var mLevelAnimatorSet = AnimatorSet()

    private fun playRewardFlyAnimations() {
        // Clearing first lets indices 0 to 4 be inserted in order. Each coin lasts 300 ms and
        // starts 60 ms after the previous one, so the last coin lands at 240 + 300 = 540 ms.
        mRewardFlyAnimList.clear()
        playSingleRewardAnim(0, 300, 0, mRewardAnimStartPoint, mRewardAnimEndPoint)
        playSingleRewardAnim(
            1,
            300,
            60,
            mRewardAnimStartPoint,
            mRewardAnimEndPoint
        )
        playSingleRewardAnim(
            2,
            300,
            120,
            mRewardAnimStartPoint,
            mRewardAnimEndPoint
        )
        playSingleRewardAnim(
            3,
            300,
            180,
            mRewardAnimStartPoint,
            mRewardAnimEndPoint
        )
        playSingleRewardAnim(
            4,
            300,
            240,
            mRewardAnimStartPoint,
            mRewardAnimEndPoint
        )

        //延迟刷新余额
        appScope.launch {
            // 540 ms matches the moment the fifth coin reaches the balance, so the number changes
            // as the last coin arrives.
            delay(540)
            mTvMoneyRemain.text =
                MoneyFormatter.format(FeatureConfig.getPoint().toDouble() / FeatureConfig.getPointRate(), 2)
        }

        // The coin sound plays as the flight starts. The level animation gets playCoinSound and
        // updateLevel to call itself.
        playCoinSound()

        RewardFlyAnimator.playLevelRewardAnimation(::playCoinSound, ::updateLevel,
            mLevelFlyViewList,
            mLevelFlyAnimList,
            mLevelAnimatorSet,
            mLevelAnimStartPoint,
            mLevelAnimEndPoint,
            requireActivity())

    }

    private fun playSingleRewardAnim(
        index: Int,
        duration: Long,
        delay: Long,
        startPointF: PointF,
        endPointF: PointF
    ) {
        val valueAnimator = ValueAnimator().apply {
            setObjectValues(
                startPointF,
                endPointF
            )
            // add(index, ...) needs the list to already hold exactly index items. This works
            // because playRewardFlyAnimations clears the list and then passes 0 to 4 in order.
            mRewardFlyAnimList.add(index, this)
            setEvaluator(PointEvaluator())
            interpolator = AccelerateDecelerateInterpolator()
            // Each frame moves the matching view to the point PointEvaluator computes from the
            // interpolated fraction.
            addUpdateListener {
                val point = it.animatedValue as PointF
                val animatedFraction = it.animatedFraction
                val layout = mRewardFlyViewList[index]
                layout.x = point.x
                layout.y = point.y
                // Scale shrinks linearly from 1.5 to 1.0. For example, at fraction 0.5 the scale
                // is 1.25.
                layout.scaleX = 1.5f - 0.5f * animatedFraction
                layout.scaleY = 1.5f - 0.5f * animatedFraction
                // The coin fades in over the first tenth, so fraction 0.05 gives alpha 0.5. It
                // then stays fully opaque and turns invisible at fraction 1, once it reaches the
                // end point.
                if (animatedFraction < 0.1) {
                    layout.alpha = animatedFraction * 10
                } else if (animatedFraction >= 1f) {
                    layout.alpha = 0f
                } else {
                    layout.alpha = 1f
                }
            }
            this.duration = duration
            startDelay = delay
            start()
        }
    }

    override fun initData() {
        // Returns until initView has created the task adapter, so the requests below never start
        // before their views exist.
        if (!::mTaskAdapter.isInitialized) {
            return
        }
        getSignData()
        getTaskData()
        getWithdrawData()
    }

    override fun initView() {
        // Returns when the fragment has no view yet. Every later lookup relies on rootView.
        val rootView = view ?: return
        // The completion listener is empty, so a finished withdraw refreshes nothing here.
        // onResume re-reads the balance instead.
        mWithdrawHelper = WithdrawHelper(requireActivity(), object : WithdrawHelper.Listener {
            override fun onComplete() {}
        })
        rootView.findViewById<TextView>(R.id.btn_mine).run {
            // Underlines the text by setting the paint flags. invalidate redraws it with the new
            // flags.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
            invalidate()
            setOnClickListener {
                startActivity(Intent(requireActivity(), MineActivity::class.java))
            }
        }
        val qBtnWithdrawLayout =
            rootView.findViewById<QMUIConstraintLayout>(R.id.layout_withdraw)
        val qLayoutSign = rootView.findViewById<QMUIConstraintLayout>(R.id.layout_sign)
        qBtnWithdrawLayout.run {
            // Rounds the withdraw card's corners by 10dp and adds a 7dp shadow at 0.4 alpha. The
            // sign card below uses 0.55.
            radius = DensityUtil.dpToPx(requireContext(), 10)
            shadowElevation =
                DensityUtil.dpToPx(requireContext(), 7)
            shadowColor = Color.parseColor(leiting.huren(""))
            setShadowAlpha(0.4f)
        }
        qLayoutSign.run {
            radius = DensityUtil.dpToPx(requireContext(), 10)
            shadowElevation = DensityUtil.dpToPx(requireContext(), 7)
            shadowColor = Color.parseColor(leiting.huren(""))
            setShadowAlpha(0.55f)
        }

        //余额
        mTvMoneyRemain = rootView.findViewById(R.id.tv_money_remain)
        //距离提现
        mTvWithdrawRemain = rootView.findViewById(R.id.tv_withdraw_remain)
        //进度条
        mProgressView = rootView.findViewById(R.id.progress_view)
        //红包雨动画
        mIvRedpacket = rootView.findViewById(R.id.iv_redpacket)
        val rewardFlyView1 = rootView.findViewById<RedRewardFlyView>(R.id.reward_fly1)
        val rewardFlyView2 = rootView.findViewById<RedRewardFlyView>(R.id.reward_fly2)
        val rewardFlyView3 = rootView.findViewById<RedRewardFlyView>(R.id.reward_fly3)
        val rewardFlyView4 = rootView.findViewById<RedRewardFlyView>(R.id.reward_fly4)
        val rewardFlyView5 = rootView.findViewById<RedRewardFlyView>(R.id.reward_fly5)
        val levelRewardFlyView1 = rootView.findViewById<LevelRewardFlyView>(R.id.level_reward_fly1)
        val levelRewardFlyView2 = rootView.findViewById<LevelRewardFlyView>(R.id.level_reward_fly2)
        val levelRewardFlyView3 = rootView.findViewById<LevelRewardFlyView>(R.id.level_reward_fly3)
        val levelRewardFlyView4 = rootView.findViewById<LevelRewardFlyView>(R.id.level_reward_fly4)
        val levelRewardFlyView5 = rootView.findViewById<LevelRewardFlyView>(R.id.level_reward_fly5)
        mLevelFlyViewList.add(levelRewardFlyView1)
        mLevelFlyViewList.add(levelRewardFlyView2)
        mLevelFlyViewList.add(levelRewardFlyView3)
        mLevelFlyViewList.add(levelRewardFlyView4)
        mLevelFlyViewList.add(levelRewardFlyView5)

        mRewardFlyViewList.add(rewardFlyView1)
        mRewardFlyViewList.add(rewardFlyView2)
        mRewardFlyViewList.add(rewardFlyView3)
        mRewardFlyViewList.add(rewardFlyView4)
        mRewardFlyViewList.add(rewardFlyView5)

        // Posting defers this until after layout, when rootView has a real width and height. On a
        // 1080x1920 root the coins start at (540, 960) and the level icons at (720, 960). Both end
        // at 29dp by 85dp converted to pixels.
        mIvRedpacket.post {
            mRewardAnimStartPoint =
                PointF(
                    rootView.width / 2f,
                    rootView.height / 2f
                )
            mRewardAnimEndPoint =
                PointF(
                    DensityUtil.dpToPx(
                        rootView.context,
                        29
                    ).toFloat(),
                    DensityUtil.dpToPx(
                        rootView.context,
                        85
                    ).toFloat()
                )

            mLevelAnimStartPoint =
                PointF(
                    rootView.width / 3f * 2,
                    rootView.height / 2f
                )
            mLevelAnimEndPoint =
                PointF(
                    DensityUtil.dpToPx(
                        rootView.context,
                        29
                    ).toFloat(),
                    DensityUtil.dpToPx(
                        rootView.context,
                        85
                    ).toFloat()
                )
        }

        mTvTaskAdTips = rootView.findViewById(R.id.tv_ad_tips)

        //提现
        rootView.findViewById<View>(R.id.btn_withdraw).setOnClickListener {
            mWithdrawHelper.startWithdraw()
        }

        //签到
        mBtnSign = rootView.findViewById(R.id.btn_sign)
        // A tap is tracked first, then dropped if ClickGuard blocks it. Otherwise an interstitial
        // ad loads. Sign-in and the lottery refresh happen only in onRewarded; the show and close
        // callbacks do nothing.
        mBtnSign.setOnClickListener {
            DramaTracker.trackStatusDetails(
                leiting.huren(""),
                leiting.huren("")
            )
            if (ClickGuard.isBlocked()) {

                return@setOnClickListener
            }
            AdLoader.loadInterstitialAd(
                requireActivity(),
                leiting.huren(""),
                object : AdLoader.AdCallback {
                    override fun onShow() {

                    }

                    override fun onAdClosed() {

                    }

                    override fun onRewarded(ecpm: Int?) {
                        sign(ecpm)
                        getLotteryProgressData()
                    }
                }
            )

        }
        mRcySign = rootView.findViewById(R.id.rcy_sign)
        // Four columns laid out vertically, so seven days take two rows.
        mRcySign.layoutManager = StaggeredGridLayoutManager(4, RecyclerView.VERTICAL)
        // With nested scrolling off, this list does not take part in nested scrolling with its
        // parent.
        mRcySign.isNestedScrollingEnabled = false
        mSignAdapter = SignAdapter(mSignList)
        mRcySign.adapter = mSignAdapter
        // Adds 5dp on every side of each item, so neighbouring cells end up 10dp apart.
        mRcySign.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val l =
                    DensityUtil.dpToPx(requireContext(), 5)
                val r =
                    DensityUtil.dpToPx(requireContext(), 5)
                val t =
                    DensityUtil.dpToPx(requireContext(), 5)
                val b =
                    DensityUtil.dpToPx(requireContext(), 5)
                outRect.set(l, t, r, b)
            }
        })

        //任务
        mRcyTask = rootView.findViewById(R.id.rcy_task)
        mRcyTask.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        mRcyTask.isNestedScrollingEnabled = false
        mTaskAdapter = TaskAdapter(mTaskList)
        mRcyTask.adapter = mTaskAdapter
        // Only taps on btn_task inside a row reach the listener below.
        mTaskAdapter.addChildClickViewIds(R.id.btn_task)
        mTaskAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as TaskItem
            when (view.id) {
                R.id.btn_task -> handleTask(item)
            }
        }
    }

    private fun handleTask(item: TaskItem) {
        // Task type 1 is gated behind an interstitial ad. Type 2 either posts an
        // EventMessage(1000, 1) on the default EventBus when its state is 0, or claims the reward
        // without an ad when its state is 1. Any other type or state does nothing.
        when (item.taskType) {
            1 -> {
                DramaTracker.trackStatusDetails(
                    leiting.huren(""),
                    leiting.huren("")
                )
                if (ClickGuard.isBlocked()) {
                    return
                }
                AdLoader.loadInterstitialAd(
                    requireActivity(),
                    leiting.huren(""),
                    object : AdLoader.AdCallback {
                        override fun onShow() {

                        }

                        override fun onAdClosed() {

                        }

                        override fun onRewarded(ecpm: Int?) {
                            // Sends the task's type and id along with the ad's ecpm, and refreshes
                            // lottery progress right after.
                            taskReward(item.taskType, item.id, ecpm)
                            getLotteryProgressData()
                        }
                    }
                )

            }
            2 -> {
                DramaTracker.trackStatusDetails(leiting.huren(""), leiting.huren(""))
                when (item.state) {
                    0 -> {
                        EventBus.getDefault().post(EventMessage(1000, 1))
                    }
                    1 -> {
                        // Claims without an ecpm, so taskReward leaves that key out of the params.
                        taskReward(item.taskType, item.id)
                    }
                }
            }
        }
    }

    /**
     * Linear interpolation between two points, returning a new PointF on every call. For example,
     * from (540, 960) to (87, 255) at 0.5 it gives (313.5, 607.5).
     */
    class PointEvaluator : TypeEvaluator<PointF> {

        override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
            val x = startValue.x + (endValue.x - startValue.x) * fraction
            val y = startValue.y + (endValue.y - startValue.y) * fraction
            return PointF(x, y)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before cancel, so a cancelled coin animator runs no more frame
        // updates on the views.
        mRewardFlyAnimList.forEach {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
        }
        // Stops a pending balance refresh from touching mTvMoneyRemain after destruction.
        appScope.cancel()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Tracks every time the fragment becomes visible. The two ad preloads run only while
        // isRunning is true.
        if (!hidden) {
            DramaTracker.trackTitleOnly(leiting.huren(""))
            if (!isRunning) {
                return
            }
            AdManager.loadAd(
                leiting.huren(""),
                requireActivity()
            )
            AdManager.loadAd(
                leiting.huren(""),
                requireActivity()
            )
        }

    }

    override fun onResume() {
        super.onResume()
        // Re-reads FeatureConfig on every resume, so balance and progress changes made while the
        // fragment was paused show up here.
        getWithdrawData()
    }
}
