/*
 * Fetches withdrawal records from the network, then shows them in a dialog with their summed
 * total, or shows an empty state when there are none. initView binds the list and total views,
 * logs a tracking event, starts the request and wires the close button. The request callback
 * parses the response body with Gson into AllRecordBean. It then either swaps the list for the
 * empty-state views or sums every record's amount, writes the formatted total and attaches an
 * adapter with a vertical layout manager.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.relax.game.data.net.RequestNetData
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.adapter.ReflectionRecordAdapter
import com.obraren.game.commongamenew.drama.data.AllRecordBean
import com.obraren.game.commongamenew.StringDecoder

import org.json.JSONObject

import unnamed.DramaTracker
import unnamed.JsonCallback
import unnamed.MoneyFormatter

class WithDrawRecordsDialog(val activity: Activity) : BaseDialog(activity, R.layout.dialog_withdraw_reflection, false) {

    private lateinit var btnClose: ImageView
    private lateinit var rvRecords: RecyclerView
    private lateinit var money: TextView


    /**
     * totalMoney starts at 0.0 on every call and is accumulated inside the callback, which
     * captures it.
     */
    private fun getAllRecord() {
        var totalMoney = 0.0
        val json = JSONObject()
        json.put(StringDecoder.decode(""), StringDecoder.decode(""))
        RequestNetData.request(json, object : JsonCallback {
            @SuppressLint("")
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(StringDecoder.decode(""))
                // Only status codes 200 to 299 count as success; a missing code reads as 0 from
                // optInt, so nothing in the dialog changes.
                val isSucc = code in 200..299
                // A missing body falls back to "", and any blank body also leaves the dialog
                // untouched.
                val content = jsonObject.optString(StringDecoder.decode(""), "")
                if (isSucc) {
                    if (!content.isBlank()) {
                        val allRecordBean = Gson().fromJson(content, AllRecordBean::class.java)
                        // A null bean, data or list becomes an empty list, so all three reach the
                        // empty-state branch.
                        val list = allRecordBean?.data?.list ?: arrayListOf()

                        // No records: hide the list and show the empty state
                        if (list.isEmpty()) {
                            val relativeLayout = findViewById<RelativeLayout>(R.id.relativeLayout)!!
                            val textView2 = findViewById<TextView>(R.id.textView2)!!
                            val rvRecordList = findViewById<RecyclerView>(R.id.dialog_withdraw_reflection_recy)!!
                            val ivEmpty = findViewById<ImageView>(R.id.with_draw_reflection_empty)!!
                            val tvEmpty = findViewById<TextView>(R.id.with_draw_reflection_no)!!

                            // INVISIBLE keeps the hidden views' space in the layout; the return
                            // skips the total and adapter setup.
                            relativeLayout.visibility = View.INVISIBLE
                            textView2.visibility = View.INVISIBLE
                            rvRecordList.visibility = View.INVISIBLE
                            ivEmpty.visibility = View.VISIBLE
                            tvEmpty.visibility = View.VISIBLE
                            return
                        }

                        val size = list.size
                        if (size > 0) {
                            for (i in 0 until size) {
                                totalMoney += list.get(i).amount.toDouble()
                            }
                        }
                        money.setText(MoneyFormatter.format(totalMoney, 2) + StringDecoder.decode(""))
                        // The list here is non-empty because the empty case already returned.
                        rvRecords.setAdapter(ReflectionRecordAdapter(allRecordBean?.data!!.list))
                        rvRecords.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
                    }
                }
            }
        })
    }

    override fun initView() {
        rvRecords = findViewById(R.id.dialog_withdraw_reflection_recy)!!
        money = findViewById(R.id.history_total_money)!!
        DramaTracker.trackTitleOnly(StringDecoder.decode(""))
        // Runs after rvRecords and money are bound, because the callback writes to both.
        getAllRecord()
        btnClose = findViewById(R.id.btn_close)!!
        btnClose.setOnClickListener {
            dismiss()
            DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
        }
    }
}
