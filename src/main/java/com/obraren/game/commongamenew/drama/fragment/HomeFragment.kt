/*
 * Runs the main bottom-tab screen: a ViewPager2 whose pages are built in initView and bound to a
 * TabLayout, where picking a tab restyles its custom view, tells the page it is shown or hidden,
 * and requests an interstitial ad. The video tab exists only when FeatureConfig enables it, so the
 * name list, the fragment list and both icon lists must keep the same length and order. While
 * resumed, the fragment polls lottery progress through LotteryViewModel and schedules one delayed
 * interstitial ad; onPause cancels both jobs. EventBus messages switch tabs or route launches that
 * came from a notification or a widget.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.relax.game.utils.util.StatusUtil
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.activity.DramaDetailActivity
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.adapter.FragmentPageAdapter
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.model.LotteryViewModel
import com.obraren.game.commongamenew.drama.widget.MyWidgetProvider
import com.obraren.game.commongamenew.StringDecoder.decode

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.DramaConfig
import unnamed.DramaPrefs
import unnamed.DramaTracker
import unnamed.EventMessage
import unnamed.FeatureConfig
import unnamed.DramaWidgetHelper
import unnamed.NotificationHelper
import unnamed.ReminderHelper

/**
 * The delay argument defaults to false and is passed straight to BaseFragment.
 */
class HomeFragment(delay: Boolean? = false) : BaseFragment(R.layout.fragment_home, delay) {

    private lateinit var mBottomTab: TabLayout
    private lateinit var mVpHome: ViewPager2
    private lateinit var mPageAdapter: FragmentStateAdapter
    private val mFragmentList: MutableList<Fragment> = arrayListOf()
    private val mTabNameList: MutableList<String> = arrayListOf()
    /**
     * listOfNotNull drops the video icon when that tab is off, so index i here matches page i in
     * mFragmentList. With video off there are three entries and the earn icon is at index 2.
     */
    private val mTabIconSelectedList by lazy { listOfNotNull(
        R.mipmap.ic_drama_selected,
        R.mipmap.ic_drama_feed_selected,
        R.mipmap.ic_video_selected.takeIf { FeatureConfig.isVideoTabEnabled() },
        R.mipmap.ic_earn_selected
    ) }
    private val mTabIconUnSelectList by lazy { listOfNotNull(
        R.mipmap.ic_drama_unselect,
        R.mipmap.ic_drama_feed_unselect,
        R.mipmap.ic_video_unselect.takeIf { FeatureConfig.isVideoTabEnabled() },
        R.mipmap.ic_earn_unselect
    ) }

    /**
     * Resolved on first use through getActivityScopeViewModel, so calls made before that point do
     * not create it.
     */
    private val mLotteryViewModel: LotteryViewModel by lazy {
        getActivityScopeViewModel(LotteryViewModel::class.java)
    }

    /**
     * This scope is not tied to the fragment lifecycle, so its jobs are cancelled explicitly in
     * onPause and onDestroy.
     */
    private val appScope = CoroutineScope(Dispatchers.Main)
    private var mInteractionAdJob: Job? = null
    private var mLotteryJob: Job? = null

    /**
     * Called from onResume and again each time the lottery observer's delay ends, which turns it
     * into a repeating poll.
     */
    fun getLotteryProgressData() {
        mLotteryViewModel.requestLotteryProgressData()
    }

    /**
     * Without the extra, it switches to index 1, which initView always fills with
     * DramaFeedFragment, and lets that page read the intent. mFragmentList must already be filled
     * by initView.
     */
    private fun handleNotification() {
        if (requireActivity().intent.hasExtra(decode(""))) {
            toDetailActivity()
        } else {
            selectTab(1)
            val fragment = mFragmentList[1]
            if (fragment is BaseFragment) {
                fragment.handleIntent()
            }
        }
    }

    /**
     * Only tracking and widget bookkeeping happen here. If no widget is pinned, the stored widget
     * state is reset to false.
     */
    private fun handleWidget() {
        if (requireActivity().intent.hasExtra(decode(""))) {
            val type = requireActivity().intent.getStringExtra(decode(""))
            DramaTracker.trackNamedEvent(decode(""), type, decode(""))
        }
        if (!DramaWidgetHelper.hasPinnedWidget(requireContext(), MyWidgetProvider::class.java)) {
            DramaTracker.trackNamedEvent(decode(""), state = decode(""))
            if (StatusUtil.isEnabled()) DramaTracker.trackNamedEvent(decode(""), state = decode(""))
            DramaPrefs.setWidgetState(false)
        }

        if (decode("") == requireActivity().intent.action) {
            // An odd counter is bumped to the next even value before the widgets refresh, e.g. 3
            // becomes 4. An even value leaves both the counter and the widgets unchanged.
            if (DramaPrefs.getSwitchComponents() % 2 == 1) {
                DramaPrefs.setSwitchComponents(DramaPrefs.getSwitchComponents() + 1)
                DramaWidgetHelper.updateAllWidgets(requireContext())
            }
        }
        if (ReminderHelper.isReminderDue(requireContext(), decode(""))) {
            DramaTracker.trackNamedEvent(decode(""), state = decode(""))
        } else {
            DramaTracker.trackNamedEvent(decode(""), state = decode(""))
        }
    }

    /**
     * getTabAt returns null for an index outside the tab count, so a bad index is ignored and does
     * not throw. mBottomTab must be set by initView first.
     */
    private fun selectTab(index: Int) {
        mBottomTab.getTabAt(index)?.select()
    }

    private fun setNewWatchData() {
        val dramaList = DramaConfig.getDramaLists()[decode("")] ?: arrayListOf()
        // The guard is needed because nextInt(0, 0) throws when the list is empty.
        if (dramaList.isNotEmpty()) {
            // Picks from at most the first five entries. A list of 3 gives an index from 0 to 2,
            // and a list of 8 gives 0 to 4.
            val index = Random(System.currentTimeMillis()).nextInt(0, if (dramaList.size < 5) dramaList.size else 5)
            if (!DramaPrefs.getShowNotification()) {
                DramaPrefs.setDramaRecently(dramaList[index])
            }
        }
    }

    private fun showNotification() {
        if (DramaPrefs.getNotificationShow()) {
            NotificationHelper.showEntryNotification(requireContext(), decode(""))
        }
    }

    private fun startInteractionAdJob() {
        mInteractionAdJob?.cancel()
        // Cancelling first keeps at most one pending ad job.
        mInteractionAdJob = appScope.launch {
            val delayTime = if (FeatureConfig.isFeedEnabled())
                DramaConfig.getFeedIntervalSeconds()
            else
                DramaConfig.getSlowIntervalSeconds()
            // The interval is in seconds, so 30 becomes a 30000 ms wait.
            delay(delayTime * 1000L)
            // isRunning is checked after waking because the screen may have changed during the
            // wait.
            if (!isRunning) return@launch
            AdLoader.loadInterstitialAd(requireActivity(), decode(""))
        }
    }

    private fun stopInteractionAdJob() {
        mInteractionAdJob?.cancel()
    }

    private fun toDetailActivity() {
        // A missing extra throws NullPointerException, and an extra of another Serializable type
        // fails the DramaBean cast below.
        val bean = requireActivity().intent.getSerializableExtra(decode(""))
            ?: throw NullPointerException(decode(""))
        startActivity(Intent(requireContext(), DramaDetailActivity::class.java).apply {
            putExtra(decode(""), bean as DramaBean)
        })
    }

    override fun initData() {
        setNewWatchData()
    }

    override fun initView() {
        // If the view is null, no tabs are set up and the ready event is not posted. The lottery
        // observer below is still registered.
        view?.apply {
            mBottomTab = findViewById(R.id.bottom_tab)
            mVpHome = findViewById(R.id.vp_home)

            mTabNameList.add(decode(""))
            mFragmentList.add(DramaFragment(false))
            mTabNameList.add(decode(""))
            mFragmentList.add(DramaFeedFragment(FeatureConfig.isFeedEnabled() || FeatureConfig.isFeedFallback()))
            if (FeatureConfig.isVideoTabEnabled()) {
                mTabNameList.add(decode(""))
                mFragmentList.add(VideoFragment(true))
            }
            mTabNameList.add(decode(""))
            mFragmentList.add(EarnFragment(true))

            mPageAdapter = FragmentPageAdapter(this@HomeFragment, mFragmentList)
            mVpHome.adapter = mPageAdapter
            // Swiping is off, so only tab taps or selectTab change the page.
            mVpHome.isUserInputEnabled = false
            // The limit equals the page count, so ViewPager2 keeps every page alive instead of
            // recreating it when the user switches tabs.
            mVpHome.offscreenPageLimit = mFragmentList.size

            // feed 开关打开时默认选中第一个标签，否则选中第二个
            val selectPosition = if (FeatureConfig.isFeedEnabled() || FeatureConfig.isFeedFallback()) 0 else 1

            // The initial styling is done here because the selection listener is added only after
            // selectTab below. For that first selection onTabSelected does not run, so the page
            // gets no onHiddenChanged call and no ad is requested.
            TabLayoutMediator(mBottomTab, mVpHome, true, false) { tab, position ->
                val rootView =
                    LayoutInflater.from(requireContext()).inflate(R.layout.item_home_bottom_tab, null)
                tab.customView = rootView
                rootView?.findViewById<TextView>(R.id.tv_name)?.apply {
                    setTextColor(Color.parseColor(if (position == selectPosition) decode("") else decode("")))
                    setTypeface(if (position == selectPosition) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
                    text = mTabNameList[position]
                }
                rootView?.findViewById<ImageView>(R.id.iv_icon)?.apply {
                    setImageResource(if (position == selectPosition) mTabIconSelectedList[position] else mTabIconUnSelectList[position])
                }
            }.attach()
            selectTab(selectPosition)
            mBottomTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.apply {
                        customView?.findViewById<TextView>(R.id.tv_name)?.apply {
                            setTextColor(Color.parseColor(decode("")))
                            setTypeface(Typeface.DEFAULT_BOLD)
                        }
                        customView?.findViewById<ImageView>(R.id.iv_icon)?.apply {
                            setImageResource(mTabIconSelectedList[position])
                        }
                        // ViewPager2 does not hide its pages, so the pages get this call as their
                        // only show or hide signal.
                        mFragmentList[position].onHiddenChanged(false) // 显示fragment
                        // An interstitial is requested on every tab change. A reselect triggers
                        // nothing.
                        AdLoader.loadInterstitialAd(requireActivity(), decode(""))
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.apply {
                        customView?.findViewById<TextView>(R.id.tv_name)?.apply {
                            setTextColor(Color.parseColor(decode("")))
                            setTypeface(Typeface.DEFAULT)
                        }
                        customView?.findViewById<ImageView>(R.id.iv_icon)?.apply {
                            setImageResource(mTabIconUnSelectList[position])
                        }
                        mFragmentList[position].onHiddenChanged(true) // 隐藏fragment
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

            // 视图初始化完成后发出事件
            EventBus.getDefault().post(EventMessage(10000))
        }

        // The observer is scoped to the fragment, not to viewLifecycleOwner. A null result stops
        // the polling chain until the next onResume.
        mLotteryViewModel.lotteryResult.observe(this) {
            if (it != null) {
                if (!DramaPrefs.getNotificationShow()) {
                    NotificationHelper.showCustomNotification(requireContext(), decode(""))
                }
                mLotteryJob?.cancel()
                mLotteryJob = appScope.launch {
                    // it.times is passed to delay, so it is read as milliseconds.
                    delay(it.times)
                    getLotteryProgressData()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, so events can arrive while the fragment
        // is paused.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mLotteryJob?.cancel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        super.onPause()
        // onResume starts both jobs again, so the poll and the ad timer run only while the
        // fragment is in the foreground.
        mLotteryJob?.cancel()
        stopInteractionAdJob()
    }

    override fun onResume() {
        super.onResume()
        getLotteryProgressData()
        startInteractionAdJob()
        // Runs on every resume while the preference is true, not only once.
        showNotification()
    }

    /**
     * Handlers run on the main thread. Type 1000 expects an Int tab index as its payload, and an
     * index that does not exist selects nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(eventData: EventMessage) {
        when (eventData.type) {
            1000 -> {
                selectTab(eventData.payload as Int)
            }

            1001 -> {
                // Notification routing runs before widget tracking. Both read the activity's
                // current intent.
                handleNotification()
                handleWidget()
            }
        }
    }
}
