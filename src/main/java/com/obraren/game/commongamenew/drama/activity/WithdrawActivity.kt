/*
 * Shows the user's point balance as money, lets them pick one cash-out option from a three-column
 * grid and tries to withdraw it. onCreate runs initView, which binds the views, fills the grid
 * from FeatureConfig's cash-out list and stores the tapped option in withdrawItem. The withdraw
 * button reads that stored option. With too few points it opens a balance dialog; for type 2 it
 * opens a success dialog whose listener deducts the points; for other types it sends a network
 * request and checks the reply for an error. FeatureConfig's current points are the state that
 * every balance display reads.
 */
package com.obraren.game.commongamenew.drama.activity

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.relax.game.data.bean.BaseData
import com.relax.game.data.net.RequestNetData
import com.relax.game.utils.util.DisplayUtils
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.adapter.WithdrawAdapter
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import com.obraren.game.commongamenew.drama.dialog.WithDrawBalanceDialog
import com.obraren.game.commongamenew.drama.dialog.WithdrawSuccessDialog

import org.json.JSONObject

import unnamed.DramaTracker
import unnamed.FeatureConfig
import unnamed.JsonCallback
import unnamed.MoneyFormatter

class WithdrawActivity : AppCompatActivity(R.layout.activity_withdraw) {
    private lateinit var tvMoneyRemain: TextView
    private lateinit var tvCondition: TextView
    private lateinit var tvUserState: TextView
    private lateinit var progressLayout: View
    private lateinit var conditionLayout: View
    private lateinit var rcyWithdraw: RecyclerView
    /**
     * Null until a grid cell is tapped. While it is null, the withdraw button only runs the
     * tracking call.
     */
    private var withdrawItem: WithdrawItem? = null

    private val withdrawList = mutableListOf<WithdrawItem>()
    /**
     * Replaced by a new dialog on each press made with too few points.
     */
    private var withDrawBalanceDialog: WithDrawBalanceDialog? = null
    private lateinit var withdrawAdapter: WithdrawAdapter

    private fun initView() {
        DramaTracker.trackTitleOnly(StringDecoder.decode(""))
        findViewById<View>(R.id.btn_back).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.btn_withdraw).setOnClickListener {
            withdrawItem?.let { withdrawItem ->
                if (FeatureConfig.currentPoints() < withdrawItem.point) {
                    withDrawBalanceDialog = WithDrawBalanceDialog(this, withdrawItem)
                    withDrawBalanceDialog?.show()
                } else {
                    // Type 2 items are settled locally through the success dialog with no network
                    // request. Every other type goes through withdraw().
                    if (withdrawItem.type == 2) {
                        showWithdrawSuccessDialog(withdrawItem)
                    } else {
                        withdraw()
                    }
                }
            }
            // Runs on every press, even with no selection; a null amount is concatenated as the
            // text "null".
            DramaTracker.trackStatusDetails(StringDecoder.decode(""), StringDecoder.decode("") + withdrawItem?.amount)
        }

        tvMoneyRemain = findViewById(R.id.tv_money_remain)
        tvMoneyRemain.text =
            MoneyFormatter.format(
                FeatureConfig.currentPoints().toDouble() / FeatureConfig.pointRate(),
                2
            ) + StringDecoder.decode("")

        tvCondition = findViewById(R.id.tv_condition)
        tvUserState = findViewById(R.id.tv_user_state)

        progressLayout = findViewById(R.id.layout_progress)
        conditionLayout = findViewById(R.id.layout_condition)
        // 规则卡片的圆角与阴影
        findViewById<QMUILinearLayout>(R.id.layout_rules).apply {
            radius = DisplayUtils.dp2px(this@WithdrawActivity, 10)
            shadowElevation = DisplayUtils.dp2px(this@WithdrawActivity, 7)
            setShadowColor(Color.parseColor(StringDecoder.decode("")))
            setShadowAlpha(0.55f)
        }
        findViewById<TextView>(R.id.tv_rules).text = StringDecoder.decode("")
        rcyWithdraw = findViewById(R.id.rcy_withdraw)
        // Every cell gets 8 dp on all four sides, so neighbouring cells sit 16 dp apart.
        rcyWithdraw.layoutManager = GridLayoutManager(this, 3)
        rcyWithdraw.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val space = DisplayUtils.dp2px(this@WithdrawActivity, 8)
                outRect.set(space, space, space, space)
            }
        })

        // The list is copied once when the screen is created.
        withdrawList.addAll(FeatureConfig.getCashOutList())
        withdrawAdapter = WithdrawAdapter(withdrawList, 0)
        rcyWithdraw.adapter = withdrawAdapter
        withdrawAdapter.setOnItemClickListener { _, _, position ->
            withdrawItem = withdrawAdapter.getItem(position)
            withdrawAdapter.setSelectPosition(position)
            withdrawAdapter.notifyDataSetChanged()
        }
    }

    private fun showWithdrawSuccessDialog(withdrawItem: WithdrawItem) {
        WithdrawSuccessDialog(this, withdrawItem).apply {
            setDialogListener({
                // Points are deducted only when the dialog's listener fires, and the balance text
                // is refreshed straight after.
                FeatureConfig.setCurrentPoints(FeatureConfig.currentPoints() - withdrawItem.point)
                updateMoney()
            })
        }.show()
    }

    /**
     * Uses the same formula as the first balance text in initView. Call it after any change to the
     * current points.
     */
    private fun updateMoney() {
        tvMoneyRemain.text =
            MoneyFormatter.format(
                FeatureConfig.currentPoints().toDouble() / FeatureConfig.pointRate(),
                2
            ) + StringDecoder.decode("")
    }


    private fun withdraw() {
        val params = JSONObject()
        params.put(StringDecoder.decode(""), StringDecoder.decode(""))
        val jsonObject = JSONObject()
        // withdrawItem is read when the request is built, so the id and type are those of the
        // latest selection.
        jsonObject.put(StringDecoder.decode(""), withdrawItem?.id)
        jsonObject.put(StringDecoder.decode(""), withdrawItem?.type)
        params.put(StringDecoder.decode(""), jsonObject)
        RequestNetData.request(params, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(StringDecoder.decode(""))
                val bodyString =
                    jsonObject.optString(StringDecoder.decode(""), "")
                // Only a 2xx code with a non-blank body is parsed. A toast shows the BaseData
                // message whenever its code is not 0; in every other case nothing is shown.
                if (code in 200..299) {
                    if (bodyString.isNotBlank()) {
                        val payWithdrawResult = Gson().fromJson(
                            bodyString,
                            BaseData::class.java
                        )
                        if (payWithdrawResult.code != 0) {
                            Toast.makeText(
                                this@WithdrawActivity,
                                payWithdrawResult.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must follow super.onCreate, which sets the layout passed to the constructor; the
        // findViewById calls need that layout.
        initView()
    }
}
