/*
 * Fetches the user's lottery progress and publishes it through lotteryResult. It also copies the
 * progress counters into FeatureConfig and the ad counts into DramaPrefs. Observers receive null
 * when the request fails or the body is blank.
 */
package com.obraren.game.commongamenew.drama.model

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.relax.game.data.net.RequestNetData
import com.obraren.game.commongamenew.drama.data.LevelBean
import com.obraren.game.commongamenew.drama.data.LotteryProgressDataBean
import com.obraren.game.commongamenew.StringDecoder
import org.json.JSONObject
import unnamed.DramaPrefs
import unnamed.DramaTracker
import unnamed.FeatureConfig
import unnamed.JsonCallback

class LotteryViewModel : ViewModel() {
    /**
     * Created lazily, and updated with postValue from the network callback.
     */
    val lotteryResult by lazy { SafeMutableLiveData<LotteryProgressDataBean.Data?>() }
    val levelResult by lazy { SafeMutableLiveData<LevelBean.Data?>() }

    fun requestLotteryProgressData() {
        val params = JSONObject()
        params.put(StringDecoder.decode(""), StringDecoder.decode(""))
        RequestNetData.requestData(params, object : JsonCallback {
            override fun callback(jsonObject: JSONObject) {
                val code = jsonObject.optInt(StringDecoder.decode(""))
                // Any 2xx code counts as success, for example 200 or 204. A 404, or a missing code
                // that optInt reads as 0, goes to the null branch.
                val isSuccess = code in 200..299
                val dataStr = jsonObject.optString(StringDecoder.decode(""), "")
                if (isSuccess && !dataStr.isBlank()) {
                    val lotteryProgressDataBean = Gson().fromJson<LotteryProgressDataBean>(dataStr, LotteryProgressDataBean::class.java)
                    lotteryResult.postValue(lotteryProgressDataBean?.data)
                    // If the parsed body has no data, null has already been posted above, and the
                    // method stops here before any counters change.
                    val lotteryProgressData = lotteryProgressDataBean?.data ?: return
                    val currentProgress = lotteryProgressData.currentTimes
                    val targetProgress = lotteryProgressData.nextTargetTimes
                    // Reaching or passing the target, for example 5 of 5 or 6 of 5, records a
                    // tracking event with the draw count, while 4 of 5 does not.
                    if (currentProgress >= targetProgress) {
                        DramaTracker.trackStatusDetails(StringDecoder.decode(""), count = lotteryProgressData.luckDrawTimes)
                    }

                    FeatureConfig.setCurrentTimes(lotteryProgressData.currentTimes)
                    FeatureConfig.setNextTargetTimes(lotteryProgressData.nextTargetTimes)

                    // These getters read FeatureConfig after the setters above, so DramaPrefs
                    // stores whatever ad counts FeatureConfig reports once progress is updated.
                    DramaPrefs.setCurrentAdcount(FeatureConfig.getCurrentAdcount())
                    DramaPrefs.setNeedAdcount(FeatureConfig.getNeedAdcount())
                } else {
                    lotteryResult.postValue(null)
                }
            }
        })
    }
}
