/*
 * Shows withdraw progress for one WithdrawItem: how far the user's cash points and level are from
 * the item's point and level thresholds, plus a banner ad in its container. initView binds the
 * views with !!, so each id must exist in the layout, and then showBalanceDialog fills them. Three
 * mutually exclusive conditions choose the texts: points and level both short, only points short,
 * or only level short; when both are met, none applies and the texts keep their layout values.
 * When isLevel is true, the hint and button texts are then replaced with a shortfall against a
 * fixed 360.0.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.SpannableString
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import unnamed.DramaTracker
import unnamed.FeatureConfig
import unnamed.MoneyFormatter
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * 提现余额对话框
 */
class WithDrawBalanceDialog(
    val activity: Activity,
    var mWithdrawItem: WithdrawItem,
    var isLevel: Boolean? = null
) : BaseDialog(activity, R.layout.dialog_withdraw_custom, false) {
    private lateinit var money: TextView
    private lateinit var btnWithdraw: Button
    private lateinit var tvWithdrawHint: TextView
    private lateinit var adContainer: ViewGroup
    private lateinit var moneyState: TextView
    /**
     * Holds the item's money value once showBalanceDialog runs; it is public, so other code can
     * read it after initView.
     */
    var total: Float = 0f

    override fun initView() {
        money = findViewById(R.id.dialog_withdraw_custom_money)!!
        btnWithdraw = findViewById(R.id.bg_dialog_withdraw_custom_tx)!!
        tvWithdrawHint = findViewById(R.id.bg_dialog_withdraw_custom_flow_path_tx)!!
        adContainer = findViewById(R.id.ad_container)!!
        moneyState = findViewById(R.id.money_state)!!
        // showBalanceDialog reads every lateinit view, so it must run after they are assigned, or
        // it throws UninitializedPropertyAccessException.
        showBalanceDialog()
    }

    private fun loadFeedAd(adContainer: ViewGroup) {
        AdLoader.loadBannerAd(activity, adContainer, StringDecoder.decode(""))
    }

    /**
     * Rounds to count decimals, for example num 3.14159 with count 2: pow 100.0, 314.159 rounds to
     * 314, and the result is 3.14.
     */
    private fun numFormat(num: Double, count: Int): Double {
        val pow = 10.0.pow(count)
        val n = (num * pow.toInt()).roundToInt()
        return n / pow
    }

    /**
     * 填充提现余额对话框内容
     */
    @SuppressLint("")
    private fun showBalanceDialog() {
        DramaTracker.trackTitleOnly(StringDecoder.decode(""))
        // The withdraw button only dismisses the dialog and tracks the click; it does not start a
        // withdrawal here.
        btnWithdraw.setOnClickListener {
            dismiss()
            DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
        }
        val cashPoints = FeatureConfig.pointTotal()
        val rate = FeatureConfig.pointRate()
        val cashMoney = cashPoints / rate
        // For example, an item with 3000 points at rate 100 gives total 30.0; toFloat keeps the
        // fraction.
        total = (mWithdrawItem.point.toFloat() / FeatureConfig.pointRate())
        money.text = StringDecoder.decode("") + total
        // Shortfall in money is the rounded total minus cash points over rate, for example 30.0 −
        // 1250/100 = 17.5.
        if (FeatureConfig.cashPoints() < mWithdrawItem.point && FeatureConfig.getUserlevel() < mWithdrawItem.level) {
            moneyState.text = StringDecoder.decode("")
            btnWithdraw.text = StringDecoder.decode("") + numFormat(
                numFormat(
                    total * 1.0,
                    2
                ) - FeatureConfig.cashPoints().toDouble() / (FeatureConfig.pointRate()), 2
            ) + StringDecoder.decode("")
            tvWithdrawHint.text = StringDecoder.decode(
                "") + numFormat(
                numFormat(
                    total * 1.0,
                    2
                ) - FeatureConfig.cashPoints().toDouble() / (FeatureConfig.pointRate()), 2
            ).toString() + StringDecoder.decode("")
        }
        // Level met but points short: the money shortfall is computed the same way as above.
        if (FeatureConfig.cashPoints() < mWithdrawItem.point && FeatureConfig.getUserlevel()
            >= mWithdrawItem.level
        ) {
            moneyState.text = StringDecoder.decode("")
            btnWithdraw.text = StringDecoder.decode("") + numFormat(
                numFormat(
                    total * 1.0,
                    2
                ) - FeatureConfig.cashPoints().toDouble() / (FeatureConfig.pointRate()), 2
            ) + StringDecoder.decode("")
            tvWithdrawHint.text = StringDecoder.decode("") + numFormat(numFormat(1.0*total,2)- FeatureConfig.cashPoints().toDouble()/(FeatureConfig.pointRate()), 2) + StringDecoder.decode("")
        }
        // Points met but level short: the texts show the level gap, for example item level 5 minus
        // user level 3 gives 2.
        if (FeatureConfig.cashPoints() >= mWithdrawItem.point && FeatureConfig.getUserlevel()
            < mWithdrawItem.level
        ) {
            moneyState.text = StringDecoder.decode("")
            btnWithdraw.text = StringDecoder.decode("") + (mWithdrawItem.level - FeatureConfig.getUserlevel()) + StringDecoder.decode("")
            tvWithdrawHint.text = StringDecoder.decode("") + (mWithdrawItem.level - FeatureConfig.getUserlevel()) + StringDecoder.decode("")
        }
        // The ad loads after the texts are set and runs in every case.
        loadFeedAd(adContainer)
        // A null or false isLevel keeps the texts above; true computes 360.0 minus cash money, for
        // example 360.0 − 1250/100 = 347.5, and passes it with 2 to MoneyFormatter.format.
        if (isLevel == true) {
            tvWithdrawHint.text = SpannableString(
                StringDecoder.decode("") + MoneyFormatter.format(360.0 - FeatureConfig.cashPoints().toDouble() / (FeatureConfig.pointRate()),2) + ""
            )
            btnWithdraw.text = SpannableString(
                StringDecoder.decode("") +MoneyFormatter.format(360.0- FeatureConfig.cashPoints().toDouble()/(FeatureConfig.pointRate()),2)+ ""
            )
        }
    }
}
