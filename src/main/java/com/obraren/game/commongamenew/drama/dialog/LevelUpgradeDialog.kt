/*
 * Shows a level-upgrade dialog built from the player's level and the withdraw items held in
 * FeatureConfig, filling a status message, a title, an amount and a progress bar. initView binds
 * the views and then calls initData, which wires both dismiss buttons, copies the current withdraw
 * item and the next eligible level item into fields, and builds the texts. getLevelWithDrawItem
 * also records the index it matched, and setText reads that index to decide whether the next item
 * or the current one drives the display. The progress bar is set last, so it uses the target level
 * that setText settles on.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import com.obraren.game.commongamenew.drama.widget.LevelUpgradeProgressBar
import com.obraren.game.commongamenew.StringDecoder

import unnamed.EventLogger
import unnamed.FeatureConfig

class LevelUpgradeDialog(val activity: Activity) : BaseDialog(activity, R.layout.dialog_level_upgrade, false)  {

    private var current: Int = 0
    private var total: Int = 0
    private var money: String = ""
    private var nextMoney: String = ""
    private var withdrawPoint: Int = 0
    private var nextWithdrawPoint: Int = 0
    private var nextLevel: Int = 0
    /**
     * Stays -1 when no eligible level item is found; only getLevelWithDrawItem changes it, so that
     * lookup has to run before setText reads it.
     */
    private var levelItemIndex = -1

    private lateinit var currentLevel: TextView
    private lateinit var levelState: TextView
    private lateinit var progressBar: LevelUpgradeProgressBar
    private lateinit var iKnow: Button
    private lateinit var close: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvMoney: TextView

    private fun initData(){
        setClickListener()
        initTextData()
        setText()
    }

    private fun initTextData(){
        current = FeatureConfig.currentLevel
        // With no current withdraw item, total and withdrawPoint stay 0 and money stays empty.
        FeatureConfig.currentWithdrawItem?.let {
            total = it.level
            withdrawPoint = it.point
            money = it.amount
        }
        getLevelWithDrawItem()?.let {
            nextLevel = it.level
            nextMoney = it.amount
            nextWithdrawPoint = it.point
        }
    }

    private fun setClickListener(){
        close.setOnClickListener {
            dismiss()
        }
        iKnow.setOnClickListener {
            dismiss()
        }
    }

    private fun setText(){

        // With an eligible item, its level is compared with the current level; for example,
        // current 3 and item level 5 put the remaining count 5 - 3 = 2 in the message, followed by
        // the item's amount. Afterwards total and money switch to that item, so the title, amount
        // and progress bar all show it.
        if(levelItemIndex >= 0){
            if(FeatureConfig.currentLevel == nextLevel){
                levelState.text = HtmlCompat.fromHtml(StringDecoder.decode("") + nextMoney + StringDecoder.decode(""),HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else if(FeatureConfig.currentLevel > nextLevel) {
                levelState.text = HtmlCompat.fromHtml(StringDecoder.decode("") + (getLevelWithDrawItem()?.level?.minus(FeatureConfig.currentLevel)) + StringDecoder.decode("") + (getLevelWithDrawItem()?.amount) + StringDecoder.decode(""), HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                levelState.text = HtmlCompat.fromHtml(StringDecoder.decode("") + (getLevelWithDrawItem()?.level?.minus(FeatureConfig.currentLevel)) + StringDecoder.decode("") + (getLevelWithDrawItem()?.amount) + StringDecoder.decode(""), HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
            total = nextLevel
            money = nextMoney
        } else {
            // Without an eligible item, the current withdraw item's level and amount drive the
            // message; in the last branch the remaining count is total - current, for example 10 -
            // 7 = 3.
            if(FeatureConfig.currentLevel == total){
                levelState.text = HtmlCompat.fromHtml(StringDecoder.decode("") + money + StringDecoder.decode(""),HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else if(FeatureConfig.currentLevel > total) {
                levelState.text = HtmlCompat.fromHtml(StringDecoder.decode("") +
                        (getLevelWithDrawItem()?.level?.minus(current)) + StringDecoder.decode("") +
                        (getLevelWithDrawItem()?.amount) + StringDecoder.decode(""),HtmlCompat.FROM_HTML_MODE_LEGACY)
                // The elvis fallbacks keep the current item's level and amount when the lookup
                // returns null.
                total = getLevelWithDrawItem()?.level ?: total
                money = getLevelWithDrawItem()?.amount ?: money
            } else {
                levelState.text = HtmlCompat.fromHtml(StringDecoder.decode("") + (total - current) + StringDecoder.decode("") + money + StringDecoder.decode(""),HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }

        // Title and amount show the target chosen above, while the player's own level is shown on
        // its own.
        tvTitle.text = StringDecoder.decode("") + total
        tvMoney.text = money + StringDecoder.decode("")
        currentLevel.text = current.toString()
    }

    /**
     * Returns the first not yet withdrawn level-type item (type 2) whose level has not been passed,
     * and remembers its index in [levelItemIndex].
     */
    fun getLevelWithDrawItem(): WithdrawItem?{
        for(i in 0 until FeatureConfig.withdrawItems.size){
            // An item qualifies only with state 0, type 2 and a level not below the current level;
            // the first match in list order wins.
            if(FeatureConfig.withdrawItems[i].state == 0 && FeatureConfig.currentLevel <= FeatureConfig.withdrawItems[i].level &&
                FeatureConfig.withdrawItems[i].type == 2){
                // Each successful call logs the matched index, so repeated lookups in setText log
                // once per call.
                EventLogger.log(StringDecoder.decode(""),i.toString())
                levelItemIndex = i
                return FeatureConfig.withdrawItems[i]
            }
        }
        return null
    }


    override fun initView() {
        tvTitle = findViewById(R.id.tv_title)
        tvMoney = findViewById(R.id.tv_money)
        currentLevel = findViewById(R.id.current_level)
        levelState = findViewById(R.id.level_state)
        progressBar = findViewById(R.id.progress_level)
        iKnow = findViewById(R.id.i_know)
        close = findViewById(R.id.close)

        // Views are bound first because initData touches lateinit fields that would throw if still
        // unset.
        initData()
        // Progress is the current level against the final total, which setText may have replaced.
        progressBar.setProgress(current,total)

    }


}
