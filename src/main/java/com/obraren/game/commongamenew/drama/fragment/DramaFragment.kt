/*
 * Drives the drama home screen: a balance label, a level badge, a lottery entry, a horizontal
 * watch-history strip, and a tab bar that pages through one DramaListFragment per configured tab
 * name. initView finds the views, creates the lottery and withdraw helpers and wires every
 * listener. The shared FeatureConfig points, exchange rate and level feed the money and level
 * texts, which are rebuilt after rewards, withdrawals, resume and unhide. Lottery rewards add to
 * the points, fly five red views toward the balance and play a coin sound. Network replies arrive
 * through RequestNetData callbacks and replace shared lists in DramaConfig. The animation start
 * and end points are only set after the first layout pass, so the fly animations depend on that
 * posted step having run.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.relax.game.business.ad.AdManager
import com.relax.game.data.net.RequestNetData
import com.relax.game.utils.util.DensityUtils
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.activity.DramaDetailActivity
import com.obraren.game.commongamenew.drama.activity.DramaRecordActivity
import com.obraren.game.commongamenew.drama.activity.DramaSearchActivity
import com.obraren.game.commongamenew.drama.adapter.DramaListRecordAdapter
import com.obraren.game.commongamenew.drama.adapter.FragmentPageAdapter
import com.obraren.game.commongamenew.drama.data.DramaRecordDataBean
import com.obraren.game.commongamenew.drama.data.DramaRecordItem
import com.obraren.game.commongamenew.drama.data.NewUserRewardData
import com.obraren.game.commongamenew.drama.data.RecommendDataBean
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import com.obraren.game.commongamenew.drama.data.WithdrawListData
import com.obraren.game.commongamenew.drama.dialog.NewUserDialog
import com.obraren.game.commongamenew.drama.dialog.NewUserWithdrawGuideDialog
import com.obraren.game.commongamenew.drama.dialog.WithdrawDialog
import com.obraren.game.commongamenew.drama.dialog.WithdrawSuccessDialog
import com.obraren.game.commongamenew.drama.model.LotteryViewModel
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import com.obraren.game.commongamenew.StringDecoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

import unnamed.DramaTracker
import unnamed.DramaPrefs
import unnamed.DramaConfig
import unnamed.FeatureConfig
import unnamed.JsonCallback
import unnamed.LotteryHelper
import unnamed.MoneyFormatter
import unnamed.RewardFlyAnimator
import unnamed.WithdrawEntry
import unnamed.WithdrawHelper

/**
 * The optional delay flag is forwarded unchanged to BaseFragment together with the layout
 * resource.
 */
class DramaFragment @JvmOverloads constructor(delay: Boolean? = false) : BaseFragment(R.layout.fragment_drama, delay) {
    private val TAG = DramaFragment::class.java.simpleName

    private lateinit var mIvRedpacket: ImageView
    private lateinit var mIvFinger: ImageView
    private lateinit var mTvLotteryProgress: TextView
    private lateinit var mMoneyView: View
    private lateinit var mLevelLayout: View
    private lateinit var mTvEarnMoney: TextView
    private var mAnimFinger: ValueAnimator? = null
    /**
     * Holds one page per tab name, in tab order. The tab listeners index it by tab.position, so it
     * must stay the same length and order as mTabNameList.
     */
    private var mFragmentList: MutableList<Fragment> = ArrayList()
    /**
     * Backs the history adapter directly and holds at most six items, refilled by
     * getHistoryRecord.
     */
    private var mRecordList: MutableList<DramaRecordItem> = ArrayList()
    private var mTabNameList: MutableList<String> = ArrayList()
    private lateinit var mHistoryLayout: View
    private lateinit var mRcyRecord: RecyclerView
    private lateinit var mPageAdapter: FragmentStateAdapter
    private lateinit var mVpDrama: ViewPager2
    private lateinit var mTopTab: TabLayout
    /**
     * Runs on the main thread so coroutines can touch views. It is cancelled in onDestroy, which
     * drops a pending delayed balance update.
     */
    private val appScope = CoroutineScope(Dispatchers.Main)
    /**
     * Created on first access through getActivityScopeViewModel, so it is not touched until
     * initView observes it.
     */
    private val mLotteryViewModel by lazy { getActivityScopeViewModel(LotteryViewModel::class.java) }
    private lateinit var mRecordAdapter: DramaListRecordAdapter

    override fun initView() {
        val view = view
        if (view != null) {
            mMoneyView = view.findViewById(R.id.layout_money)
            mTvEarnMoney = view.findViewById(R.id.tv_earn_money)
            mLevelLayout = view.findViewById(R.id.level_layout)
            // The balance is points converted to double before dividing, so integer division
            // cannot truncate it, then formatted with 2 passed as the digit count. For example,
            // 12345 points at a rate of 10000 gives 1.2345 before formatting.
            mTvEarnMoney.text = MoneyFormatter.format(FeatureConfig.points.toDouble() / FeatureConfig.exchangeRate, 2) + StringDecoder.decode("")
            mIvRedpacket = view.findViewById(R.id.iv_redpacket)
            mIvFinger = view.findViewById(R.id.iv_finger)
            mTvLotteryProgress = view.findViewById(R.id.tv_lottery_progress)
            val rewardFly1: RedRewardFlyView = view.findViewById(R.id.reward_fly1)
            val rewardFly2: RedRewardFlyView = view.findViewById(R.id.reward_fly2)
            val rewardFly3: RedRewardFlyView = view.findViewById(R.id.reward_fly3)
            val rewardFly4: RedRewardFlyView = view.findViewById(R.id.reward_fly4)
            val rewardFly5: RedRewardFlyView = view.findViewById(R.id.reward_fly5)
            val levelRewardFly1: LevelRewardFlyView = view.findViewById(R.id.level_reward_fly1)
            val levelRewardFly2: LevelRewardFlyView = view.findViewById(R.id.level_reward_fly2)
            val levelRewardFly3: LevelRewardFlyView = view.findViewById(R.id.level_reward_fly3)
            val levelRewardFly4: LevelRewardFlyView = view.findViewById(R.id.level_reward_fly4)
            val levelRewardFly5: LevelRewardFlyView = view.findViewById(R.id.level_reward_fly5)
            // The list order fixes the index each fly animation uses. playSingleRewardAnim reads
            // indexes 0 to 4, so all five views must be added.
            mRewardFlyViewList.add(rewardFly1)
            mRewardFlyViewList.add(rewardFly2)
            mRewardFlyViewList.add(rewardFly3)
            mRewardFlyViewList.add(rewardFly4)
            mRewardFlyViewList.add(rewardFly5)
            mLevelFlyViewList.add(levelRewardFly1)
            mLevelFlyViewList.add(levelRewardFly2)
            mLevelFlyViewList.add(levelRewardFly3)
            mLevelFlyViewList.add(levelRewardFly4)
            mLevelFlyViewList.add(levelRewardFly5)

            // Posting waits for layout, because before it runs the widths are 0 and the positions
            // are unset. On a 1080×1920 root, red rewards start at (540, 960) and level rewards at
            // (720, 960). Both end at the top-left corner of their target layout.
            mMoneyView.post {
                mRewardAnimStartPoint = PointF(view.width / 2f, view.height / 2f)
                mRewardAnimEndPoint = PointF(mMoneyView.x, mMoneyView.y)

                mLevelAnimStartPoint = PointF(view.width / 3f * 2, view.height / 2f)
                mLevelAnimEndPoint = PointF(mLevelLayout.x, mLevelLayout.y)
            }

            view.findViewById<View>(R.id.btn_withdraw).setOnClickListener {
                onWithdrawBtnClick()
                DramaTracker.trackStatusDetails(StringDecoder.decode(""), StringDecoder.decode(""))
            }

            view.findViewById<View>(R.id.btn_search).setOnClickListener {
                startActivity(Intent(requireContext(), DramaSearchActivity::class.java))
                DramaTracker.trackStatusDetails(StringDecoder.decode(""), StringDecoder.decode(""))
            }

            mHistoryLayout = view.findViewById(R.id.history_layout)
            mRcyRecord = view.findViewById(R.id.rcy_drama_record)
            mRcyRecord.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            mRecordAdapter = DramaListRecordAdapter(mRecordList)
            mRcyRecord.adapter = mRecordAdapter
            // Every item gets 5dp on each side, except that the first has no left inset and the
            // last has no right inset, so the strip lines up with its edges. A single item takes
            // the position-0 branch and keeps its right inset.
            mRcyRecord.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val space = DensityUtils.dp2px(requireContext(), 5)
                    val position = parent.getChildAdapterPosition(view)
                    if (position == 0) {
                        outRect.set(0, space, space, space)
                    } else if (position + 1 == parent.adapter?.itemCount) {
                        outRect.set(space, space, 0, space)
                    } else {
                        outRect.set(space, space, space, space)
                    }
                }
            })

            // Setting index to watchEpisode makes the detail screen open at the last watched
            // episode. This changes the shared item object itself before it is put into the
            // intent.
            mRecordAdapter.setOnItemClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as DramaRecordItem
                item.index = item.watchEpisode
                val intent = Intent(context, DramaDetailActivity::class.java)
                intent.putExtra(StringDecoder.decode(""), item)
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
                startActivity(intent)
            }

            view.findViewById<View>(R.id.btn_drama_record).setOnClickListener {
                startActivity(Intent(context, DramaRecordActivity::class.java))
                DramaTracker.trackStatusDetails(StringDecoder.decode(""), StringDecoder.decode(""))
            }

            mTopTab = view.findViewById(R.id.top_tab)
            mVpDrama = view.findViewById(R.id.vp_drama)
            // The names are cleared first so a repeated initView does not append them twice.
            mTabNameList.clear()
            mTabNameList.addAll(DramaConfig.tabNames)

            val listCount = mTabNameList.size
            if (listCount > 0) {
                for (index in 0 until listCount) {
                    // Only the first tab is created with false as the second argument; every later
                    // tab gets true.
                    val fragment = DramaListFragment(mTabNameList[index], index > 0)
                    mFragmentList.add(fragment)
                }
            }

            mPageAdapter = FragmentPageAdapter(this, mFragmentList)
            mVpDrama.adapter = mPageAdapter
            // A limit equal to the page count keeps every page alive. ViewPager2 throws on a limit
            // of 0, so an empty list falls back to the default constant.
            mVpDrama.offscreenPageLimit = if (mFragmentList.isEmpty()) ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT else mFragmentList.size
            // With swiping off, pages change only through tab taps, so the tab listeners below see
            // every page change.
            mVpDrama.isUserInputEnabled = false // 禁用滑动

            // 关联 TabLayout 和 ViewPager2
            TabLayoutMediator(mTopTab, mVpDrama, true, false) { tab, position ->
                tab.customView = LayoutInflater.from(requireContext()).inflate(R.layout.item_drama_top_tab, null)
                // The first-time styling draws position 0 as selected (20sp, line visible,
                // selected hot icon) and the rest as unselected (18sp, line invisible). This is
                // the same state the selection listener produces.
                val textView = tab.customView?.findViewById<TextView>(android.R.id.text1)
                val textSize = if (position == 0) 20f else 18f
                textView?.textSize = textSize
                textView?.typeface = Typeface.DEFAULT_BOLD

                val line = tab.customView?.findViewById<View>(R.id.line)
                if (position == 0) {
                    line?.visibility = View.VISIBLE
                } else {
                    line?.visibility = View.INVISIBLE
                }

                if (position == 0) {
                    val hotIcon = ResourcesCompat.getDrawable(resources, R.mipmap.img_tab_hot_logo_select, null)
                    if (hotIcon != null) {
                        // setCompoundDrawables draws with the drawable's own bounds, so without
                        // setBounds the icon would have zero size.
                        hotIcon.setBounds(0, 0, hotIcon.minimumWidth, hotIcon.minimumHeight)
                        textView?.setCompoundDrawables(hotIcon, null, null, null)
                    }
                }

                // TabLayout writes the tab text into the custom view's android.R.id.text1 view,
                // which is why the inflated layout uses that id.
                tab.text = mTabNameList[position]
            }.attach()

            // Tab taps also forward visibility to the page fragments through onHiddenChanged,
            // since every page stays alive and never gets a real hide.
            mTopTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab == null) {
                        return
                    }
                    val position = tab.position
                    val textView = tab.customView?.findViewById<TextView>(android.R.id.text1)
                    textView?.textSize = 20f
                    val line = tab.customView?.findViewById<View>(R.id.line)
                    line?.visibility = View.VISIBLE

                    if (position == 0) {
                        val hotIcon = ResourcesCompat.getDrawable(resources, R.mipmap.img_tab_hot_logo_select, null)
                        if (hotIcon != null) {
                            hotIcon.setBounds(0, 0, hotIcon.minimumWidth, hotIcon.minimumHeight)
                            textView?.setCompoundDrawables(hotIcon, null, null, null)
                        }
                    }

                    // The tab position is used directly as an index into the page list.
                    val fragment = mFragmentList[position]
                    fragment.onHiddenChanged(false)
                    DramaTracker.trackStatusDetails(StringDecoder.decode(""), mTabNameList[position])
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    if (tab == null) {
                        return
                    }
                    val position = tab.position
                    val textView = tab.customView?.findViewById<TextView>(android.R.id.text1)
                    textView?.textSize = 18f
                    val line = tab.customView?.findViewById<View>(R.id.line)
                    line?.visibility = View.INVISIBLE

                    if (position == 0) {
                        // Leaving tab 0 swaps its icon to the normal variant; other tabs have no
                        // icon to reset.
                        val hotIcon = ResourcesCompat.getDrawable(resources, R.mipmap.img_tab_hot_logo_normal, null)
                        if (hotIcon != null) {
                            hotIcon.setBounds(0, 0, hotIcon.minimumWidth, hotIcon.minimumHeight)
                            textView?.setCompoundDrawables(hotIcon, null, null, null)
                        }
                    }

                    val fragment = mFragmentList[position]
                    fragment.onHiddenChanged(true)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })

            mTvLotteryProgress.setOnClickListener {
                onLotteryBtnClick()
                DramaTracker.trackStatusDetails(StringDecoder.decode(""), StringDecoder.decode(""))
            }
            view.findViewById<View>(R.id.iv_lottery).setOnClickListener {
                onLotteryBtnClick()
                DramaTracker.trackStatusDetails(StringDecoder.decode(""), StringDecoder.decode(""))
            }
            // The lottery is ready when currentTimes reaches nextTargetTimes. At that point the
            // finger hint starts and an ad is loaded ahead of time; otherwise the hint stops. With
            // 3 of 5 the text is built from 3 and 5, while 5 of 5 takes the ready branch. The text
            // is parsed as HTML in legacy mode.
            mLotteryViewModel.lotteryResult.observe(this) { result ->
                if (result != null) {
                    mLotteryHelper.updateProgress(result)
                    val progressText = if (result.currentTimes >= result.nextTargetTimes) {
                        StringDecoder.decode("")
                    } else {
                        StringDecoder.decode("") + result.currentTimes + StringDecoder.decode("") + result.nextTargetTimes
                    }
                    mTvLotteryProgress.text = HtmlCompat.fromHtml(progressText, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    if (result.currentTimes >= result.nextTargetTimes) {
                        playFingerAnim()
                        AdManager.loadAd(StringDecoder.decode(""), requireActivity())
                    } else {
                        stopFingerAnim()
                    }
                }
            }
            // onRefresh asks the view model for progress, which comes back through the observer
            // above. onLevelUp plays the level fly animation and passes updateLevel as its second
            // callback.
            mLotteryHelper = LotteryHelper(requireActivity(), object : LotteryHelper.Callback {
                override fun onReward(rewardPoint: Int) {
                    // Points are raised before the animation so the balance update it schedules
                    // reads the new total.
                    FeatureConfig.points += rewardPoint
                    playRewardAnim(rewardPoint)
                }

                override fun onRefresh() {
                    getLotteryProgressData()
                }

                override fun onLevelUp() {
                    RewardFlyAnimator.playLevelRewardAnimation({}, { updateLevel() }, mLevelFlyViewList, mLevelFlyAnimList, mLevelAnimatorSet, mLevelAnimStartPoint, mLevelAnimEndPoint, requireActivity())
                }

                override fun pauseVideo() {

                }

                override fun resumeVideo() {
                }

            }, StringDecoder.decode(""))
            // Once a withdrawal completes, both the balance and the level text are rebuilt from
            // FeatureConfig.
            mWithdrawHelper = WithdrawHelper(requireActivity(), object : WithdrawHelper.Listener {
                override fun onComplete() {
                    updateMoney()
                    updateLevel()
                }
            })
            // The level badge opens the withdraw entry with the same helper and refreshes the
            // level text through the callback.
            mLevelLayout.setOnClickListener {
                WithdrawEntry.open(
                    requireActivity(),
                    mWithdrawHelper,
                    { updateLevel() },
                    StringDecoder.decode("")
                )
            }
            updateLevel()
        }

        // The new-user check sits outside the view-null branch, so it runs even when no view was
        // found.
        if (FeatureConfig.shouldHandleNewUser()) {
            handleNewUserProcess()
        }
    }

    override fun initData() {
    }

    // 动画开始点
    private lateinit var mRewardAnimStartPoint: PointF
    private lateinit var mLevelAnimStartPoint: PointF

    // 动画结束点
    private lateinit var mRewardAnimEndPoint: PointF
    private lateinit var mLevelAnimEndPoint: PointF

    /**
     * Holds one animator per red fly view, cleared and rebuilt on each reward.
     */
    private val mRewardFlyViewList = mutableListOf<RedRewardFlyView>()
    private val mRewardFlyAnimList = mutableListOf<ValueAnimator>()

    private val mLevelFlyViewList = mutableListOf<LevelRewardFlyView>()
    private val mLevelFlyAnimList = mutableListOf<Animator>()
    /**
     * This set is handed to RewardFlyAnimator on every level-up, along with the level view and
     * animator lists.
     */
    private var mLevelAnimatorSet: AnimatorSet = AnimatorSet()

    private lateinit var mLotteryHelper: LotteryHelper
    private lateinit var mWithdrawHelper: WithdrawHelper

    /**
     * Listeners are removed before cancel, so cancelling cannot call back into views of a
     * destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRewardFlyAnimList.forEach {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
        }
        stopFingerAnim()
        appScope.cancel()
    }

    /**
     * Visibility acts as the "already running" flag, so repeated observer updates do not stack
     * animators. stopFingerAnim resets the flag by setting the view to GONE.
     */
    private fun playFingerAnim() {
        if (mIvFinger.visibility == View.VISIBLE) {
            return
        }
        mIvFinger.visibility = View.VISIBLE
        // The finger moves diagonally by the same amount on both axes, from 15dp to 0 and back,
        // 350 ms each way, without end. At a density of 3 that is 45px.
        mAnimFinger = ValueAnimator.ofInt(DensityUtils.dp2px(requireContext(), 15), 0)
        mAnimFinger?.duration = 350L
        mAnimFinger?.repeatMode = ValueAnimator.REVERSE
        mAnimFinger?.repeatCount = ValueAnimator.INFINITE
        mAnimFinger?.interpolator = LinearInterpolator()
        mAnimFinger?.addUpdateListener {
            val value = (it.animatedValue as Int).toFloat()
            mIvFinger.translationX = value
            mIvFinger.translationY = value
        }
        mAnimFinger?.start()
    }

    private fun stopFingerAnim() {
        mIvFinger.visibility = View.GONE
        mAnimFinger?.cancel()
        mAnimFinger?.removeAllUpdateListeners()
        mAnimFinger?.removeAllListeners()
    }

    /**
     * A request counts as successful only with a code from 200 to 299 and a non-blank data string.
     * A successful reply with recommendations replaces DramaConfig.recommendList and opens the
     * detail screen at the first item with a true flag. An empty list does nothing.
     */
    private fun playNewUserDrama() {
        val param = JSONObject()
        param.put(StringDecoder.decode(""), StringDecoder.decode(""))

        RequestNetData.request(param, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                // The guard skips the reply when the fragment is no longer running, so no activity
                // is started from a gone fragment.
                if (!isRunning) return
                val code = jsonObject.optInt(StringDecoder.decode(""))
                val success = code in 200..299
                val data = jsonObject.optString(StringDecoder.decode(""), "")

                if (success && data.isNotBlank()) {
                    val dataBean = Gson().fromJson(data, RecommendDataBean::class.java)
                    val recommendList = dataBean?.data?.recommendList ?: ArrayList()
                    if (recommendList.isNotEmpty()) {
                        DramaConfig.recommendList.clear()
                        DramaConfig.recommendList.addAll(recommendList)

                        val intent = Intent(context, DramaDetailActivity::class.java)
                        intent.putExtra(StringDecoder.decode(""), recommendList[0])
                        intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
                        intent.putExtra(StringDecoder.decode(""), true)
                        context?.startActivity(intent)
                    }
                }
            }
        })

    }

    /**
     * The full record list is stored in DramaConfig.recordList, but only the first six are shown.
     * A failed or empty reply leaves the strip and its visibility as they were.
     */
    private fun getHistoryRecord() {
        val param = JSONObject()
        param.put(StringDecoder.decode(""), StringDecoder.decode(""))

        RequestNetData.request(param, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(StringDecoder.decode(""))
                val success = code in 200..299
                val data = jsonObject.optString(StringDecoder.decode(""), "")

                if (success && data.isNotBlank()) {
                    val dataBean = Gson().fromJson(data, DramaRecordDataBean::class.java)
                    val recordList = dataBean?.data?.recordList ?: ArrayList()

                    if (recordList.isNotEmpty()) {
                        DramaConfig.recordList.clear()
                        DramaConfig.recordList.addAll(recordList)
                        mRecordList.clear()
                        // 最多展示 6 条记录
                        for (recordItem in recordList) {
                            // With ten records, only those at positions 0 to 5 are added.
                            if (mRecordList.size < 6) {
                                mRecordList.add(recordItem)
                            }
                        }
                        mHistoryLayout.visibility = View.VISIBLE
                        mRecordAdapter.notifyDataSetChanged()
                    }
                }
            }
        })

    }

    /**
     * Each call creates its own player, which releases itself when playback completes.
     */
    private fun playCoinSound() {
        if (!isRunning) return
        val mp: MediaPlayer = MediaPlayer.create(context, R.raw.coin)
        mp.setOnCompletionListener { it.release() }
        mp.start()
    }

    /**
     * Each red view flies for 300 ms, with starts staggered by 60 ms. The last one starts at 240
     * ms and lands at 540 ms, which is why the balance text waits 540 ms.
     */
    private fun playRewardAnim(rewardPoint: Int) {
        mRewardFlyAnimList.clear()
        playSingleRewardAnim(0, 300L, 0L, mRewardAnimStartPoint, mRewardAnimEndPoint)
        playSingleRewardAnim(1, 300L, 60L, mRewardAnimStartPoint, mRewardAnimEndPoint)
        playSingleRewardAnim(2, 300L, 120L, mRewardAnimStartPoint, mRewardAnimEndPoint)
        playSingleRewardAnim(3, 300L, 180L, mRewardAnimStartPoint, mRewardAnimEndPoint)
        playSingleRewardAnim(4, 300L, 240L, mRewardAnimStartPoint, mRewardAnimEndPoint)
        appScope.launch {
            delay(540L)
            mTvEarnMoney.text = MoneyFormatter.format(FeatureConfig.points.toDouble() / FeatureConfig.exchangeRate, 2) + StringDecoder.decode("")
        }
        playCoinSound()
    }

    private fun playSingleRewardAnim(index: Int, duration: Long, delay: Long, startPointF: PointF, endPointF: PointF) {
        // add(index, …) needs exactly index elements already in the list. This holds only because
        // the list is cleared and indexes 0 to 4 are added in order.
        val valueAnimator = ValueAnimator.ofObject(FlyPointEvaluator(), startPointF, endPointF)
        mRewardFlyAnimList.add(index, valueAnimator)
        valueAnimator.interpolator = AccelerateDecelerateInterpolator()
        valueAnimator.addUpdateListener {
            val pointF = it.animatedValue as PointF
            val fraction = it.animatedFraction
            val layout: FrameLayout = mRewardFlyViewList[index]
            layout.x = pointF.x
            layout.y = pointF.y
            // Scale shrinks from 1.5 to 1.0 as the interpolated fraction rises. Alpha fades in
            // over the first tenth (0.05 gives 0.5), stays at 1, then drops to 0 on landing so the
            // view disappears.
            layout.scaleX = 1.5f - fraction * 0.5f
            layout.scaleY = 1.5f - fraction * 0.5f
            if (fraction < 0.1f) {
                layout.alpha = fraction * 10f
            } else if (fraction >= 1f) {
                layout.alpha = 0f
            } else {
                layout.alpha = 1f
            }
        }
        valueAnimator.duration = duration
        valueAnimator.startDelay = delay
        valueAnimator.start()
    }

    /**
     * The guard covers calls from onResume, onHiddenChanged and the helper callbacks that can
     * arrive before initView. The avatar is loaded only when a URL is set; the level text is
     * always rewritten.
     */
    fun updateLevel() {
        if (!this::mLevelLayout.isInitialized) {
            return
        }
        val avatarView = mLevelLayout.findViewById<ImageView>(R.id.user_Img)
        val levelText = mLevelLayout.findViewById<TextView>(R.id.level_text)
        if (FeatureConfig.avatarUrl.isNotEmpty()) {
            Glide.with(requireActivity()).load(FeatureConfig.avatarUrl).into(avatarView)
        }
        levelText.text = StringDecoder.decode("") + FeatureConfig.level
    }

    /**
     * Every return to the screen refetches history and rebuilds the balance and level from the
     * shared config.
     */
    override fun onResume() {
        super.onResume()
        getHistoryRecord()
        updateMoney()
        updateLevel()
    }

    /**
     * Only unhiding does anything: it tracks the event and refreshes the balance and level.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            DramaTracker.trackTitleOnly(StringDecoder.decode(""))
            updateMoney()
            updateLevel()
        }
    }

    /**
     * Uses the same formula as initView. The guard keeps calls from before initView from failing
     * on the lateinit view.
     */
    private fun updateMoney() {
        if (this::mTvEarnMoney.isInitialized) {
            mTvEarnMoney.text = MoneyFormatter.format(FeatureConfig.points.toDouble() / FeatureConfig.exchangeRate, 2) + StringDecoder.decode("")
        }
    }

    private fun getLotteryProgressData() {
        mLotteryViewModel.requestLotteryProgressData()
    }

    /**
     * A successful, non-empty reply replaces DramaConfig.recommendList and then shows
     * NewUserDialog; other replies are ignored.
     */
    private fun getNewUserRecommendData() {
        val param = JSONObject()
        param.put(StringDecoder.decode(""), StringDecoder.decode(""))

        RequestNetData.request(param, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                if (!isRunning) return
                val code = jsonObject.optInt(StringDecoder.decode(""))
                val success = code in 200..299
                val data = jsonObject.optString(StringDecoder.decode(""), "")

                if (success && data.isNotBlank()) {

                    val dataBean = Gson().fromJson(data, RecommendDataBean::class.java)
                    val recommendList = dataBean?.data?.recommendList ?: ArrayList()
                    if (recommendList.isNotEmpty()) {
                        DramaConfig.recommendList.clear()
                        DramaConfig.recommendList.addAll(recommendList)

                        NewUserDialog(requireActivity()).show()
                    }
                }
            }
        })
    }

    private fun getWithdrawData() {
        val param = JSONObject()
        param.put(StringDecoder.decode(""), StringDecoder.decode(""))

        RequestNetData.request(param, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(StringDecoder.decode(""))
                val success = code in 200..299
                val data = jsonObject.optString(StringDecoder.decode(""), "")

                if (success && data.isNotBlank()) {
                    val dataBean = Gson().fromJson(data, WithdrawListData::class.java)
                    val levelCashOutList = dataBean.data?.levelCashOutList
                    if (!levelCashOutList.isNullOrEmpty()) {
                        FeatureConfig.levelCashOutList.clear()
                        FeatureConfig.levelCashOutList.addAll(levelCashOutList)
                    }
                }

            }
        })
    }

    /**
     * The flag is cleared before the request, so the automatic drama plays at most once even if
     * the request fails.
     */
    private fun handleNewUserProcess() {
        if (FeatureConfig.isNewUserFlow()) {
            if (DramaPrefs.newUserRed) {
                DramaPrefs.newUserRed = false
                playNewUserDrama()
            }
        }
    }

    private fun receiveNewUserReward(ecpm: Int? = 0) {
        val param = JSONObject()
        param.put(StringDecoder.decode(""), StringDecoder.decode(""))

        val header = JSONObject()
        header.put(StringDecoder.decode(""), ecpm)
        param.put(StringDecoder.decode(""), header)

        RequestNetData.request(param, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                if (!isRunning) return
                val code = jsonObject.optInt(StringDecoder.decode(""))
                val success = code in 200..299
                val data = jsonObject.optString(StringDecoder.decode(""), "")

                if (success && data.isNotBlank()) {
                    val dataBean = Gson().fromJson(data, NewUserRewardData::class.java)
                    dataBean?.data?.rewardPoint?.let {
                        FeatureConfig.points += it
                        updateMoney()

                        showNewUserWithdrawGuide(it)
                    }
                }
            }

        })
    }

    private fun onLotteryBtnClick() {
        mLotteryHelper.startLottery()
    }

    private fun onWithdrawBtnClick() {
        mWithdrawHelper.startWithdraw()
    }

    private fun showNewUserWithdrawGuide(rewardPoint: Int) {
        NewUserWithdrawGuideDialog(requireActivity(), rewardPoint).apply {
            setDialogListener({
                showNewUserWithdrawDialog()
            })
            show()
        }
    }

    private fun showNewUserWithdrawDialog() {
        WithdrawDialog(requireActivity()).apply {
            setDialogListener(null, {
                showNewUserRecommend()
            })
            setWithdrawCallback(object : WithdrawDialog.WithdrawCallback {
                override fun onWithdraw(withdrawItem: WithdrawItem) {
                    dismiss()
                    showNewUserWithdrawSuccessDialog(withdrawItem)
                }
            })
            show()
        }
    }

    /**
     * The first listener deducts the withdrawn points and refreshes the texts; with 5000 points
     * and an item worth 3000, 2000 remain. Both listeners then go on to the recommendation step.
     */
    fun showNewUserWithdrawSuccessDialog(withdrawItem: WithdrawItem) {
        WithdrawSuccessDialog(requireActivity(), withdrawItem).apply {
            setDialogListener({
                FeatureConfig.points -= withdrawItem.point
                updateMoney()
                updateLevel()

                showNewUserRecommend()
            }, {
                showNewUserRecommend() })
            show()
        }
    }

    /**
     * The request runs only while the flag is set and the stage is exactly 3, and then the flag is
     * cleared. At any other stage the flag stays set, so a later call can still fire.
     */
    private fun showNewUserRecommend() {
        if (DramaPrefs.newUserRecommend) {
            if (FeatureConfig.newUserStage == 3) {
                getNewUserRecommendData()
                DramaPrefs.newUserRecommend = false
            }
        }
    }

}
