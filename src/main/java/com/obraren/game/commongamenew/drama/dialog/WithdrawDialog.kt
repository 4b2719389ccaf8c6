/*
 * Shows the player's balance and a three-column grid of cash-out tiers, lets them pick one, and
 * either hands it to a registered WithdrawCallback or opens a WithDrawBalanceDialog when points or
 * level fall short. initView finds the views, wires the click handlers and calls initData.
 * initData posts a request; its callback fills mWithdrawList, pads it with placeholder items,
 * preselects a tier and refreshes the hint through setWithdrawText. When isNew is true, a
 * coroutine plays a pointing-finger animation and shows the close button after ten seconds;
 * dismiss cancels both.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.gson.Gson
import com.relax.game.data.net.RequestNetData
import com.relax.game.utils.util.DpUtil
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.Strings
import com.obraren.game.commongamenew.drama.adapter.DialogWithdrawAdapter
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import com.obraren.game.commongamenew.drama.data.WithdrawListData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.DramaTracker
import unnamed.FeatureConfig
import unnamed.JsonCallback
import unnamed.MoneyFormatter
import kotlin.math.pow

/**
 * 提现弹窗
 */
class WithdrawDialog(val activity: Activity, val isNew: Boolean? = null) : BaseDialog(
    activity, R.layout.dialog_withdraw, false
) {
    /**
     * Handed to the adapter when it is built in initView and only changed inside the network
     * callback, which calls notifyDataSetChanged afterwards.
     */
    private val mWithdrawList = mutableListOf<WithdrawItem>()
    private lateinit var mTvMoneyRemain: TextView
    private lateinit var mTvWithdrawRemain: TextView
    private lateinit var mIvFinger: ImageView
    private lateinit var mRcyWithdraw: RecyclerView
    private var mAnimFinger: ValueAnimator? = null
    /**
     * Selected tier, or null until a grid click or the network callback sets it; while it is null
     * the withdraw button only stops the finger and tracks the tap.
     */
    private var mWithdrawItem: WithdrawItem? = null
    private var mWithdrawCallback: WithdrawCallback? = null
    private lateinit var reflectionRecord: TextView
    private var withDrawRecordsDialog : WithDrawRecordsDialog?=null
    private lateinit var clearTime: TextView
    private var withDrawBalanceDialog : WithDrawBalanceDialog?=null
    private var mJobClose: Job? = null
    /**
     * Runs on the main thread, so the delayed close-button update may touch views directly;
     * dismiss cancels only mJobClose, not this scope.
     */
    private val appScope : CoroutineScope=  CoroutineScope(Dispatchers.Main)
    private lateinit var ivHelp : ImageView

    @SuppressLint("", "NotifyDataSetChanged")
    override fun initView() {

        mTvMoneyRemain = findViewById(R.id.tv_money_remain)
        mTvWithdrawRemain = findViewById(R.id.tv_withdraw_remain)
        mIvFinger = findViewById(R.id.iv_finger)
        mRcyWithdraw = findViewById(R.id.rcy_withdraw)
        reflectionRecord = findViewById(R.id.reflection_record)
        clearTime = findViewById(R.id.clear_time)
        ivHelp = findViewById(R.id.wenhao)

        // Three columns, the same count the placeholder padding in initData works with.
        mRcyWithdraw.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        mRcyWithdraw.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // The horizontal gap is 7dp converted to pixels, while the vertical 5 is applied
                // as raw pixels.
                val offset = DpUtil.dp2px(context, 7)
                outRect.set(offset, 5, offset, 5)
            }
        })
        mWithdrawAdapter = DialogWithdrawAdapter(mWithdrawList, 0)
        mRcyWithdraw.adapter = mWithdrawAdapter

        // Stores the tapped tier, rewrites the hint for it and moves the highlight;
        // notifyDataSetChanged redraws every cell so the old highlight is cleared.
        mWithdrawAdapter.setOnItemClickListener { adapter, _, position ->
            mWithdrawItem = adapter.getItem(position) as WithdrawItem?
            mWithdrawItem?.let {
                setWithdrawText(it)
            }
            mWithdrawAdapter.setSelectPosition(position)
            mWithdrawAdapter.notifyDataSetChanged()
        }
        findViewById<View>(R.id.btn_withdraw)?.setOnClickListener {
            // The finger guide stops on any tap, even when nothing is selected.
            stopFingerAnim()
            mWithdrawItem?.let { item ->
                if (FeatureConfig.points() >= item.point&&FeatureConfig.level()>=item.level) {
                    mWithdrawCallback?.onWithdraw(item)
                    // Tiers at levels 10, 15 and 20 are tracked with the level appended to the
                    // amount; any other tier is tracked by amount alone.
                    if(item.level==10||item.level==15||item.level==20){
                        DramaTracker.trackStatusDetails(Strings.get(""), mWithdrawItem?.amount.toString()+Strings.get("")+mWithdrawItem?.level.toString())
                        DramaTracker.trackStatusDetails(Strings.get(""), mWithdrawItem?.amount.toString()+Strings.get("")+mWithdrawItem?.level.toString())
                    }else{
                        DramaTracker.trackStatusDetails(Strings.get(""), mWithdrawItem?.amount.toString() + Strings.get(""))
                        DramaTracker.trackStatusDetails(Strings.get(""), mWithdrawItem?.amount.toString() + Strings.get(""))
                    }
                } else {
                    withDrawBalanceDialog = WithDrawBalanceDialog(activity,item,)
                    withDrawBalanceDialog?.show()
                }
                // For new users the amount is tracked whether or not the withdrawal went ahead.
                if(isNew==true){
                    DramaTracker.trackStatusMoney(Strings.get(""), mWithdrawItem?.amount)
                }
            }
            DramaTracker.trackTitleButtonClick(Strings.get(""), Strings.get(""))

        }
        // Built once and reused on every help tap, unlike the records dialog, which is rebuilt on
        // each click.
        val tipsDialog = MyTipsDialog(activity)
        ivHelp.setOnClickListener {
            DramaTracker.trackTitleButtonClick(Strings.get(""), Strings.get(""))
            tipsDialog.show() }
        reflectionRecord.setOnClickListener {
            withDrawRecordsDialog = WithDrawRecordsDialog(activity)
            withDrawRecordsDialog?.show()
            DramaTracker.trackTitleButtonClick(Strings.get(""), Strings.get(""))
        }
        val btnClose = findViewById<View>(R.id.btn_close)
        btnClose?.setOnClickListener {
            // dismiss runs first, which cancels the close timer and the finger animation before
            // the negative listener runs.
            dismiss()
            mNegativeListener?.run()
            DramaTracker.trackTitleButtonClick(Strings.get(""), Strings.get(""))
            if(isNew==true){
                DramaTracker.trackTitleButtonClick(Strings.get(""), Strings.get(""))
            }
            if(isNew==true){
                DramaTracker.trackStatusMoney(Strings.get(""), mWithdrawItem?.amount)
            }
        }
        // The list is filled only when the request's callback runs, so the trackStatusMoney call
        // further down reads whatever mWithdrawItem holds at that moment.
        initData()

        if(isNew==true){
            // New users get the finger animation at once and the close button only after 10*1000
            // ms; everyone else gets the button immediately.
            mJobClose = appScope.launch{
                playFingerAnim()
                delay(10*1000)
                btnClose?.visibility = View.VISIBLE
            }
        }else{
            btnClose?.visibility = View.VISIBLE
        }
        updateView()
        DramaTracker.trackTitleOnly(Strings.get(""))
        if(isNew==true){
            DramaTracker.trackStatusMoney(Strings.get(""), mWithdrawItem?.amount)
        }
    }

    /**
     * The job is cancelled before super.dismiss so the delayed block cannot change the close
     * button after the dialog has closed.
     */
    override fun dismiss() {
        mJobClose?.cancel()
        stopFingerAnim()
        super.dismiss()
    }

    private fun updateView() {
        // The balance is points divided by pointsRate, formatted to two decimals with a suffix;
        // for example 12345 points at a rate of 10000 gives 1.2345 before formatting.
        val money =
            MoneyFormatter.format(FeatureConfig.points().toDouble() / FeatureConfig.pointsRate(), 2)+Strings.get("")
        val moneyText = SpannableString(money)
        // 57 / 12 / 10 = 0.475, and only the last character of the text is shrunk to that size.
        moneyText.setSpan(
            RelativeSizeSpan(57f / 12 / 10),
            moneyText.length - 1,
            moneyText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        mTvMoneyRemain.text = moneyText
    }

    private fun initData() {
        val params = JSONObject()

        params.put(Strings.get(""),Strings.get(""))
        RequestNetData.post(params, object : JsonCallback {
            @SuppressLint("NotifyDataSetChanged")
            override fun callback(result: JSONObject) {
                val code = result.optInt(Strings.get(""))
                // Any 2xx code counts as success, and the body must also be non-blank before Gson
                // parses it.
                val success = code in 200..299
                val body = result.optString(Strings.get(""), "")
                if (success && body.isNotBlank()) {

                    val listData = Gson().fromJson(body, WithdrawListData::class.java)
                    // Items are appended without clearing the list, which is safe only because
                    // initData runs once, from initView.
                    listData.data?.levelCashOutList?.let {
                        if(it.isNotEmpty()){
                            for (withdrawItem in it) {
                                // Tiers of type 3 get itemType 0 and all other tiers get 1; the
                                // placeholders added below are built with WithdrawItem(2).
                                withdrawItem.itemType = if (withdrawItem.type == 3) {
                                    0
                                } else {
                                    1
                                }
                                mWithdrawList.add(withdrawItem)
                            }
                            // pad with placeholder items so the rows of three are filled
                            val fillNum = 3 - (mWithdrawList.size - 1) % 3
                            val placeholderCount = fillNum % 3
                            if (placeholderCount > 0) {
                                for (index in 0 until placeholderCount) {
                                    // Each placeholder is inserted at lastIndex, so the last real
                                    // tier keeps moving down and stays at the end of the list.
                                    mWithdrawList.add(mWithdrawList.lastIndex, WithdrawItem(2))
                                }
                            }


                            if (mWithdrawList.isNotEmpty()) {
                                // Finds the first item whose state is 0. If there is none, index
                                // ends equal to size, the hint gets a fixed text and the current
                                // selection is left as it was.
                                var index = 0
                                for (dialogWithdrawItem in mWithdrawList) {
                                    if (dialogWithdrawItem.state == 0) {
                                        break
                                    }
                                    index++
                                }
                                if (index >= mWithdrawList.size) {
                                    mTvWithdrawRemain.text = Strings.get("")
                                } else {
                                    mWithdrawAdapter.setSelectPosition(index)
                                    mWithdrawItem = mWithdrawList[index]
                                }
                                mWithdrawAdapter.notifyDataSetChanged()

                            }
                            updateView()

                            mWithdrawItem?.let {
                                setWithdrawText(it)
                            }
                        }
                    }
                    listData.data?.let {
                        // Set whenever data is present, even if the tier list was null or empty.
                        clearTime.text = it.daysToNextPeriod.toString()+Strings.get("")
                    }

                }

            }
        })
    }

    @SuppressLint("")
    private fun setWithdrawText(withdrawItem: WithdrawItem) {
        // The checks run in order: a points shortfall first, then the restricted flag, then tier
        // type 3, then a level gap. The first branch shows the money still missing and the tier's
        // target, cut to two decimals by numFormat.
        if (FeatureConfig.points() < withdrawItem.point) {
            mTvWithdrawRemain.text = HtmlCompat.fromHtml(
                 Strings.get("") +
                        MoneyFormatter.format(
                            (withdrawItem.point - FeatureConfig.points()) / FeatureConfig.pointsRate(),
                            2
                        ) + Strings.get("") + numFormat(withdrawItem.point / FeatureConfig.pointsRate(), 2) + Strings.get(""),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        } else {
            if (FeatureConfig.isRestricted()) {
                mTvWithdrawRemain.text = Strings.get("")
            } else {
                if (withdrawItem.type == 3) {
                    mTvWithdrawRemain.text = Strings.get("")
                } else {
                    if(FeatureConfig.level()<withdrawItem.level){
                        // Shows the number of levels still missing, for example tier level 15
                        // against level 12 gives 3.
                        mTvWithdrawRemain.text= HtmlCompat.fromHtml( Strings.get("") + (withdrawItem.level-FeatureConfig.level()) + Strings.get(""),HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }else{
                        mTvWithdrawRemain.text = Strings.get("")
                    }

                }
            }
        }
    }

    /**
     * Truncates toward zero instead of rounding: 1.239 with count 2 becomes 123.9, then 123, then
     * 1.23.
     */
    private  fun numFormat(num : Double ,count : Int) : Double{
        val pow = 10.0.pow(count)
        return (num*pow.toInt()).toInt() / pow
    }

    private fun playFingerAnim() {
        // Keeps a second animator from starting while the finger is showing; stopFingerAnim sets
        // it to GONE, which allows a restart.
        if (mIvFinger.visibility == View.VISIBLE) {
            return
        }
        mIvFinger.visibility = View.VISIBLE
        // The finger moves from 15dp back to 0 and returns, with each leg lasting 350 ms, along
        // both axes by the same amount, so it travels diagonally.
        mAnimFinger = ValueAnimator.ofInt(DpUtil.dp2px(context, 15), 0)
        mAnimFinger?.duration = 350
        mAnimFinger?.repeatMode = ValueAnimator.REVERSE
        mAnimFinger?.repeatCount = ValueAnimator.INFINITE
        mAnimFinger?.interpolator = LinearInterpolator()
        mAnimFinger?.addUpdateListener {
            val animatedValue = it.animatedValue as Int
            mIvFinger.translationX = animatedValue.toFloat()
            mIvFinger.translationY = animatedValue.toFloat()
        }
        mAnimFinger?.start()
    }

    private fun stopFingerAnim() {
        mIvFinger.visibility = View.GONE
        // Stops the animation and removes its listeners; the animator object itself stays in
        // mAnimFinger.
        mAnimFinger?.cancel()
        mAnimFinger?.removeAllUpdateListeners()
        mAnimFinger?.removeAllListeners()
    }

    /**
     * Without a callback, a tier the player qualifies for is only tracked and nothing else
     * happens.
     */
    fun setWithdrawCallback(callback: WithdrawCallback) {
        mWithdrawCallback = callback
    }


    interface WithdrawCallback {
        fun onWithdraw(item: WithdrawItem)
    }

    /**
     * Assigned in initView before any handler or the network callback can use it.
     */
    private lateinit var mWithdrawAdapter: DialogWithdrawAdapter
}
