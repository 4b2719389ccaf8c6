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

    private lateinit var imageView: ImageView
    private lateinit var recy: RecyclerView
    private lateinit var money: TextView


    private fun getAllRecord() {
        var totalMoney = 0.0
        val json = JSONObject()
        json.put(StringDecoder.decode(""), StringDecoder.decode(""))
        RequestNetData.Companion.request(json, object : JsonCallback {
            @SuppressLint("")
            override fun callback(json: JSONObject) {
                val code = json.optInt(StringDecoder.decode(""))
                val isSucc = code in 200..299
                val content = json.optString(StringDecoder.decode(""), "")
                if (isSucc) {
                    if (!content.isBlank()) {
                        val allRecordBean = Gson().fromJson(content, AllRecordBean::class.java)
                        val list = allRecordBean?.data?.list ?: arrayListOf()

                        // No records: hide the list and show the empty state
                        if (list.isEmpty()) {
                            val relativeLayout = findViewById<RelativeLayout>(R.id.relativeLayout)!!
                            val textView2 = findViewById<TextView>(R.id.textView2)!!
                            val dialog_withdraw_reflection_recy = findViewById<RecyclerView>(R.id.dialog_withdraw_reflection_recy)!!
                            val with_draw_reflection_empty = findViewById<ImageView>(R.id.with_draw_reflection_empty)!!
                            val with_draw_reflection_no = findViewById<TextView>(R.id.with_draw_reflection_no)!!

                            relativeLayout.visibility = View.INVISIBLE
                            textView2.visibility = View.INVISIBLE
                            dialog_withdraw_reflection_recy.visibility = View.INVISIBLE
                            with_draw_reflection_empty.visibility = View.VISIBLE
                            with_draw_reflection_no.visibility = View.VISIBLE
                            return
                        }

                        val size = list.size
                        if (size > 0) {
                            for (i in 0 until size) {
                                totalMoney += list.get(i).amount.toDouble()
                            }
                        }
                        money.setText(MoneyFormatter.format(totalMoney, 2) + StringDecoder.decode(""))
                        recy.setAdapter(ReflectionRecordAdapter(allRecordBean?.data!!.list))
                        recy.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
                    }
                }
            }
        })
    }

    override fun initView() {
        recy = findViewById(R.id.dialog_withdraw_reflection_recy)!!
        money = findViewById(R.id.history_total_money)!!
        DramaTracker.trackTitleOnly(StringDecoder.decode(""))
        getAllRecord()
        imageView = findViewById(R.id.btn_close)!!
        imageView.setOnClickListener {
            dismiss()
            DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
        }
    }
}
