/*
 * Shows a scrollable text dialog whose body is filled asynchronously with rule text fetched by a
 * JSON POST. initView binds content before requestRule runs, because the callback writes to that
 * lateinit field. The scrolling movement method lets long rule text scroll inside the TextView
 * itself.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.text.method.ScrollingMovementMethod
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.relax.game.data.net.RequestNetData
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.data.CashOutRuleBean
import org.json.JSONObject
import unnamed.JsonCallback

class MyTipsDialog(val activity: Activity) : BaseDialog(activity, R.layout.dialog_my_tips, false) {

    private lateinit var content: TextView
    private lateinit var btnClose: ImageView

    /**
     *  获取提现规则
     */
    private fun requestRule() {
        val requestData = JSONObject()
        requestData.put(StringDecoder.decode(""), StringDecoder.decode(""))
        RequestNetData.post(requestData, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(StringDecoder.decode(""))
                // Only a 2xx code with a non-blank body is used. For example, code 500 or an empty
                // body leaves the text at its layout default.
                val success = code >= 200 && code <= 299
                val body = jsonObject.optString(StringDecoder.decode(""), "")
                if (success && body.isNotBlank()) {
                    // The body arrives as a JSON string inside the response, so it is parsed a
                    // second time here into CashOutRuleBean.
                    val responseData = Gson().fromJson(body, CashOutRuleBean::class.java)
                    content.text = responseData.data.rule
                }
            }
        })
    }

    override fun initView() {
        content = findViewById(R.id.content)
        btnClose = findViewById(R.id.btn_close)
        btnClose.setOnClickListener {
            dismiss()
        }
        requestRule()
        content.movementMethod = ScrollingMovementMethod.getInstance()
    }

}
