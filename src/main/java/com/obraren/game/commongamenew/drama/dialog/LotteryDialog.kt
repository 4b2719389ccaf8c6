/*
 * Shows a nine-cell prize wheel as a 3x3 grid, fetches the prize list when the view is built, and
 * runs one paid or free draw when a cell is tapped. Tapping either calls lottery() directly or
 * first plays a rewarded video and passes its eCPM on. A successful draw response stores the
 * reward and starts a decelerating highlight animation round the eight outer cells, with marquee
 * lights and a sound. When the animation ends, the dialog closes and hands the reward to
 * LotteryListener. The flags bNeedVideo and bCanLottery are shared between the network callbacks
 * and the click handler.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Build
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.relax.game.data.net.RequestNetData
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.adapter.LotteryAdapter
import com.obraren.game.commongamenew.drama.data.LotteryDataBean
import com.obraren.game.commongamenew.drama.data.LotteryItem
import com.obraren.game.commongamenew.drama.data.LotteryRewardDataBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.ClickGuard
import unnamed.DramaTracker
import unnamed.JsonCallback

/**
 * 转盘抽奖弹窗
 */
class LotteryDialog(
    val activity: Activity,
    val source: String? = null
) : BaseDialog(activity, R.layout.dialog_lottery, false) {

    /**
     * Assigned in initView before getLotteryData runs, because the data callback calls
     * notifyDataSetChanged on it.
     */
    private lateinit var mLotteryAdapter: LotteryAdapter
    /**
     * Holds nine cells in row-major order for the three-column grid, with index 4 as the centre.
     */
    private val mLotteryList = mutableListOf<LotteryItem>()

    private var mLotteryAnimator: ValueAnimator? = null
    private var mLightAnim: AnimationDrawable? = null

    /**
     * Maps a prize's ring order (0..7) to its grid cell, walking the outer ring clockwise and
     * skipping the centre cell 4. For example, ring 3 is cell 5 (middle right) and ring 7 is cell
     * 3 (middle left).
     */
    private val convertMap = mapOf(
        0 to 0,
        1 to 1,
        2 to 2,
        3 to 5,
        4 to 8,
        5 to 7,
        6 to 6,
        7 to 3,
    )

    internal var mLotteryListener: LotteryListener? = null

    /**
     * Set before the spin starts and read only once the animation ends.
     */
    internal var mLotteryRewardData: LotteryRewardDataBean.Data? = null

    /**
     * 转盘按钮的位置 奖励转盘九个位置 开始转之前中间位置 指定位置显示按钮
     */
    private var mButtonPosition = 4

    // 是否需要看视频
    private var bNeedVideo = false

    // true-可以抽奖 false-不可以抽奖
    private var bCanLottery = true

    /**
     * Runs on the main thread so that dismiss() and the listener run on the UI thread after the
     * end delay.
     */
    private val appScope = CoroutineScope(Dispatchers.Main)

    /**
     * One player for the dialog's lifetime; dismiss() releases it.
     */
    private val mMediaPlayer = MediaPlayer()

    /**
     * 获取转盘列表
     */
    private fun getLotteryData() {
        val json = JSONObject()
        json.put(StringDecoder.decode(""), StringDecoder.decode(""))
        RequestNetData.request(json, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(StringDecoder.decode(""))

                // Any response outside 2xx leaves the grid as it is.
                if (code in 200..299) {
                    val dataStr = jsonObject.optString(StringDecoder.decode(""), "")
                    if (dataStr.isNotBlank()) {
                        val lotteryData = Gson().fromJson(dataStr, LotteryDataBean::class.java)
                        lotteryData?.data?.let { data ->
                            bNeedVideo = data.needWatchVideo

                            val dataList = data.list ?: ArrayList()
                            if (dataList.isNotEmpty()) {
                                // Rebuilds all nine cells, marking only mButtonPosition (the
                                // centre) as selected, then fills the ring cells with prize data.
                                mLotteryList.clear()
                                var i = 0
                                while (i < 9) {
                                    val selected = i == mButtonPosition
                                    mLotteryList.add(LotteryItem(selected))
                                    i++
                                }

                                // Each server entry is placed by convertMap, so list order follows
                                // the ring clockwise from the top-left cell.
                                for (index in dataList.indices) {
                                    // 根据奖励计算位置
                                    val pos = convertMap[index]!!

                                    val dataItem = dataList[index]
                                    val lotteryItem = mLotteryList[pos]

                                    lotteryItem.withdrawAmount = dataItem.withdrawAmount
                                    lotteryItem.type = dataItem.type
                                }

                                // The list is refreshed only when the server returns at least one
                                // prize.
                                mLotteryAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        })
    }

    private fun lottery(adEcpm: Int? = null) {
        // Stops a second request while one is pending or after a draw has succeeded.
        if (bCanLottery.not()) {
            return
        }

        bCanLottery = false

        val json = JSONObject()
        json.put(StringDecoder.decode(""), StringDecoder.decode(""))
        val param = JSONObject()
        param.put(StringDecoder.decode(""), adEcpm ?: 0)
        param.put(StringDecoder.decode(""), 1)
        json.put(StringDecoder.decode(""), param)
        RequestNetData.request(json, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                // Reopened on every reply so a failed draw can be retried, and closed again just
                // below once a reward arrives, because a dialog spins only once.
                bCanLottery = true
                val code = jsonObject.optInt(StringDecoder.decode(""))
                if (code in 200..299) {

                    val dataStr = jsonObject.optString(StringDecoder.decode(""), "")
                    if (dataStr.isNotBlank()) {
                        val dataDetail = Gson().fromJson(dataStr, LotteryRewardDataBean::class.java)
                        dataDetail?.data?.let { detail ->
                            bCanLottery = false
                            mLotteryRewardData = detail
                            // The server's position is a ring index, not a grid cell.
                            startLotteryAnim(detail.position)
                        }
                    }
                }
            }
        })
    }

    private fun playLotterySound() {
        // Skips playback if the dialog is no longer running.
        if (isRunning().not()) return

        val descriptor = context.assets.openFd(StringDecoder.decode(""))
        // API 24 and later accept the asset descriptor itself; older versions need the raw
        // descriptor with its offset and length so that only the asset's slice of the APK is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Available on API 24
            mMediaPlayer.setDataSource(descriptor)
        } else {
            mMediaPlayer.setDataSource(
                    descriptor.fileDescriptor,
                    descriptor.startOffset,
                    descriptor.declaredLength
            )
        }
        descriptor.close()

        // Playback starts in the prepared listener once async preparation finishes, again only
        // while the dialog is running.
        mMediaPlayer.prepareAsync()

        mMediaPlayer.setOnPreparedListener { player ->
            if (isRunning().not()) return@setOnPreparedListener

            player.start()
        }
    }

    private fun startLotteryAnim(lotteryIndex: Int) {
        // 32 is four full laps of eight cells, and lotteryIndex adds the final offset. For
        // example, lotteryIndex 3 animates 0..35, and 35 % 8 = 3 maps to cell 5, so the highlight
        // stops on the won prize.
        mLotteryAnimator = ValueAnimator.ofInt(0, 32 + lotteryIndex)
        mLotteryAnimator?.interpolator = DecelerateInterpolator()
        mLotteryAnimator?.duration = 2000L
        mLotteryAnimator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            // Folds the running count back onto the eight ring slots; the decelerating
            // interpolator makes later laps slower.
            val index = value % 8

            mLotteryAdapter.selectPosition = convertMap[index]!!

            mLotteryAdapter.notifyDataSetChanged()
        }

        mLotteryAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Stops the marquee, waits 500 ms so the final cell stays visible, then closes the
                // dialog and delivers the stored reward.
                mLightAnim?.stop()

                appScope.launch {
                    delay(500L)
                    dismiss()
                    mLotteryListener?.onLotteryResult(mLotteryRewardData)
                }
            }
        })

        mLotteryAnimator?.start()
        mLightAnim?.start()

        playLotterySound()
    }

    override fun dismiss() {
        super.dismiss()

        // Listeners are removed before cancel(), because cancelling fires onAnimationEnd, which
        // would otherwise deliver a result for an unfinished spin.
        mLotteryAnimator?.removeAllListeners()
        mLotteryAnimator?.removeAllUpdateListeners()
        mLotteryAnimator?.cancel()

        // After release the player cannot be reused, so this dialog instance plays its sound at
        // most once.
        mMediaPlayer.release()
    }

    override fun initView() {
        DramaTracker.trackStatusDetails(StringDecoder.decode(""), source)

        findViewById<View>(R.id.btn_close)?.setOnClickListener {
            dismiss()
            mNegativeListener?.run()
            DramaTracker.trackStatusDetails(StringDecoder.decode(""), source)
        }

        val lightView = findViewById<ImageView>(R.id.marquee_view)
        // The marquee ImageView's drawable must be an AnimationDrawable; it is started and stopped
        // together with the spin.
        mLightAnim = lightView?.drawable as AnimationDrawable

        val rvView = findViewById<RecyclerView>(R.id.rcy_lottery)
        // Three columns turn the nine cells into a 3x3 grid.
        rvView?.layoutManager = GridLayoutManager(context, 3)

        // Starts with selectPosition -1; the animation later sets it to grid cells.
        mLotteryAdapter = LotteryAdapter(mLotteryList, -1)
        rvView?.adapter = mLotteryAdapter

        // Any cell starts the draw; the tapped cell does not affect the result.
        mLotteryAdapter.setOnItemClickListener { _, _, _ ->
            DramaTracker.trackStatusDetails(StringDecoder.decode(""), source)
            if (ClickGuard.isFastClick()) return@setOnItemClickListener

            // Set from the prize-list response; the draw starts only after the reward callback and
            // carries the ad's eCPM, while the free path sends 0.
            if (bNeedVideo) {
                AdLoader.loadVideoAd(activity, StringDecoder.decode(""), object : AdLoader.AdCallback {
                    override fun onShow() {
                    }

                    override fun onClose() {
                    }

                    override fun onRewarded(ecpm: Int?) {
                        lottery(ecpm)
                    }
                }, source)
            } else {
                lottery()
            }
        }

        getLotteryData()
    }

    fun setLotteryListener(lotteryListener: LotteryListener) {
        mLotteryListener = lotteryListener
    }

    interface LotteryListener {
        fun onLotteryResult(data: LotteryRewardDataBean.Data?)
    }
}
