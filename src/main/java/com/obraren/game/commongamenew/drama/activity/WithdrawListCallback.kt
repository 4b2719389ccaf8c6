/*
 * Parses a JSON response. When its code falls in 200..299 and its data string is non-blank, the
 * data is decoded with Gson and the shared cash-out list in FeatureConfig is replaced with the
 * parsed level cash-out list.
 */
package com.obraren.game.commongamenew.drama.activity

import com.google.gson.Gson
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.data.WithdrawListData
import org.json.JSONObject
import unnamed.FeatureConfig
import unnamed.JsonCallback

class WithdrawListCallback : JsonCallback {
    override fun callback(jsonObject: JSONObject) {
        val code = jsonObject.optInt(StringDecoder.decode(""))
        // For example, code 200 passes, while 404 or a missing code fails; optInt yields 0 for a
        // missing code.
        val isSuccess = code in 200..299
        val data = jsonObject.optString(StringDecoder.decode(""), "")
        if (isSuccess && data.isNotBlank()) {
            val bean = Gson().fromJson(data, WithdrawListData::class.java)
            // A null data object or a null list returns early and leaves the shared list
            // unchanged.
            val list = bean.data?.levelCashOutList ?: return
            // An empty list also keeps the old entries, so this method replaces the shared list
            // but never leaves it empty.
            if (list.isNotEmpty()) {
                FeatureConfig.getCashOutList().clear()
                FeatureConfig.getCashOutList().addAll(list)
            }
        }

    }
}
