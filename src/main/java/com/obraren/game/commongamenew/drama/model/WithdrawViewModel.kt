/*
 * Requests the withdrawal tier list and, when the reply is successful and holds entries, replaces
 * the contents of FeatureConfig's level cash-out list in place. Nothing is returned or published
 * to callers.
 */
package com.obraren.game.commongamenew.drama.model

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.relax.game.data.net.RequestNetData
import com.obraren.game.commongamenew.drama.data.WithdrawListData
import com.obraren.game.commongamenew.StringDecoder
import org.json.JSONObject
import unnamed.FeatureConfig
import unnamed.JsonCallback

class WithdrawViewModel : ViewModel() {

    fun getWithdrawData() {
        val params = JSONObject()
        params.put(StringDecoder.decode(""), StringDecoder.decode(""))
        RequestNetData.requestData(params, WithdrawCallback())
    }

    private class WithdrawCallback : JsonCallback {
        override fun callback(jsonObject: JSONObject) {
            val code = jsonObject.optInt(StringDecoder.decode(""))
            val success = code in 200..299
            val dataStr = jsonObject.optString(StringDecoder.decode(""), "")
            // A non-2xx code or a blank body leaves the existing list untouched.
            if (!success || dataStr.isBlank()) return
            val withdrawBean = Gson().fromJson<WithdrawListData>(dataStr, WithdrawListData::class.java)
            val levelCashOutList = withdrawBean.data?.levelCashOutList
            // An empty or missing list also keeps the old entries. clear runs before addAll so the
            // new tiers replace the old ones rather than being appended.
            if (!levelCashOutList.isNullOrEmpty()) {
                FeatureConfig.getLevelCashOutList().clear()
                FeatureConfig.getLevelCashOutList().addAll(levelCashOutList)
            }
        }
    }
}
