/*
 * Shows a carousel of dramas from DramaConfig with the middle one selected, plus a roughly
 * five-second countdown, then opens DramaDetailActivity for whichever page is current. The
 * countdown finishing, the video button and an item tap all go through jumpToDramaDetail, which
 * dismisses first; the dismiss listener cancels the countdown. Loading the data waits until the
 * inner RecyclerView has been laid out and padded. showUnlockVideo is a separate path that loads
 * an interstitial ad and jumps once the ad is rewarded or closed.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.relax.game.utils.util.DisplayUtil
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.activity.DramaDetailActivity
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.adapter.DramaNewUserAdapter
import com.obraren.game.commongamenew.drama.data.DramaBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import unnamed.CountDownHelper
import unnamed.DramaConfig
import unnamed.DramaTracker
import kotlin.math.abs

class NewUserDialog(val activity: Activity) : BaseDialog(activity, R.layout.dialog_new_user, false) {

    private val TAG: String = NewUserDialog::class.java.simpleName
    private val mDramaList: MutableList<DramaBean> = mutableListOf()
    private lateinit var mAdapter: DramaNewUserAdapter
    private lateinit var mVpDrama: ViewPager2
    private lateinit var mTvCountDown: TextView
    private var mCountDownHelper: CountDownHelper? = null
    private val appScope = CoroutineScope(Dispatchers.Main)
    private var bAdLoading = false

    private fun initData() {
        mDramaList.addAll(DramaConfig.getDramaList())
        // notifyDataSetChanged must come before setCurrentItem, because ViewPager2 ignores
        // setCurrentItem while its adapter reports no items. With 7 dramas, 7 / 2 = 3 selects the
        // fourth page, and an empty list selects 0.
        mAdapter.notifyDataSetChanged()// 注意顺序
        mVpDrama.setCurrentItem(mDramaList.size / 2)
        startCountDown()
    }

    private fun jumpToDramaDetail() {
        // The dialog is dismissed before the bounds check. An out-of-range current item, such as
        // index 0 on an empty list, therefore just closes the dialog without navigating.
        dismiss()
        if (mVpDrama.currentItem < mDramaList.size) {
            val bean = mDramaList[mVpDrama.currentItem]
            val intent = Intent(context, DramaDetailActivity::class.java)
            intent.putExtra(StringDecoder.decode(""), bean)
            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
            context.startActivity(intent)
        }
    }

    /**
     * 激励广告
     */
    private fun showUnlockVideo() {
        // Once a load has started, bAdLoading turns any further call into a no-op.
        if (bAdLoading) {
            return
        }
        bAdLoading = true
        AdLoader.loadInterstitialAd(
            activity,
            StringDecoder.decode(""),
            object : AdLoader.AdCallback {
                override fun onShow() {
                }

                override fun onRewarded(ecpm: Int?) {
                    // A reward and a close both lead to the same jump.
                    jumpToDramaDetail()
                }

                override fun onClose() {
                    jumpToDramaDetail()
                }
            })
    }

    private fun startCountDown() {
        if (mCountDownHelper == null) {
            mCountDownHelper = CountDownHelper()
        }
        // The duration is 5200 ms, just over five seconds. The tick shows only the seconds field.
        mCountDownHelper?.start(
            5 * 1000 + 200,
            object : CountDownHelper.Listener {
                override fun onTick(day: Int, hour: Int, minute: Int, sec: Int) {
                    val prefix = StringDecoder.decode("")
                    val suffix = StringDecoder.decode("")
                    val str = "$prefix$sec$suffix"
                    // The text is parsed as HTML, so markup in the prefix or suffix is rendered
                    // rather than shown literally.
                    mTvCountDown.text = HtmlCompat.fromHtml(
                        str,
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                }

                override fun onFinish() {
                    jumpToDramaDetail()
                }
            })
    }

    override fun initView() {
        setDimAmount(0.90F)
        // This cancels the countdown on every dismissal, including the one inside
        // jumpToDramaDetail.
        setOnDismissListener {
            mCountDownHelper?.cancel()
        }
        findViewById<View>(R.id.btn_video)?.setOnClickListener {
            jumpToDramaDetail()
            DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
        }
        mVpDrama = findViewById(R.id.vp_drama)
        mTvCountDown = findViewById(R.id.tv_count_down)
        mAdapter = DramaNewUserAdapter(mDramaList)
        // Three offscreen pages are kept on each side, so the neighbours that peek in beside the
        // current page stay bound.
        mVpDrama.offscreenPageLimit = 3// 缓存三个View
        mVpDrama.adapter = mAdapter

        val transformer = CompositePageTransformer()
        transformer.addTransformer(MarginPageTransformer(30))
        transformer.addTransformer { page, position ->
            page.scaleX = 1 - 0.15f * abs(position)
            page.scaleY = 1 - 0.15f * abs(position)
        }
        mVpDrama.setPageTransformer(transformer)

        // ViewPager2 holds its pages in a RecyclerView as its first child. Padding that child with
        // clipToPadding off lets neighbouring pages show at the sides.
        val child = mVpDrama.getChildAt(0) as RecyclerView
        // This is posted so that child.width has been measured before the padding is computed.
        child.post {
            // 左右留白，让当前页居中显示
            child.clipToPadding = false
            val marginValue =
                (child.width - DisplayUtil.dp2px(context, 170)) / 2
            child.setPadding(marginValue, 0, marginValue, 0)
            // Loading here, after the padding is set, means the middle page is selected with its
            // final geometry.
            initData()
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            jumpToDramaDetail()
        }
        DramaTracker.trackTitleOnly(StringDecoder.decode(""))
    }
}
