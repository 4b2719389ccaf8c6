// Stands in for the maker's request client (com.relax.game.data.net), not served by any registry.
package com.relax.game.data.net

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import unnamed.JsonCallback
import unnamed.NetLogger
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Posts a request's JSON to the server of [NetConfig] off the main thread and hands the answer's JSON
 * to the callback on the main thread, or an empty JSONObject when the request fails; both are logged by NetLogger.
 */
class RequestNetData {

    fun requestWechatBind(
        unionId: String, nickName: String, openId: String, sex: String, avatarUrl: String, callback: JsonCallback
    ) = bindWechat(unionId, nickName, openId, sex, avatarUrl, callback)

    companion object {
        val instance = RequestNetData()
        private val mainHandler = Handler(Looper.getMainLooper())

        fun request(json: JSONObject, callback: JsonCallback) {
            NetLogger.log(json.toString(), "request")
            thread {
                val answer = try {
                    val connection = URL(NetConfig.getBaseUrl()).openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(json.toString().toByteArray()) }
                    JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                } catch (e: Exception) {
                    JSONObject()
                }
                NetLogger.log(answer.toString(), "response")
                mainHandler.post { callback.callback(answer) }
            }
        }

        fun requestData(json: JSONObject, callback: JsonCallback) = request(json, callback)
        fun post(json: JSONObject, callback: JsonCallback) = request(json, callback)
        fun postData(json: JSONObject, callback: JsonCallback) = request(json, callback)
        fun postMessage(json: JSONObject, callback: JsonCallback) = request(json, callback)
        fun requestWithdraw(json: JSONObject, callback: JsonCallback) = request(json, callback)

        fun bindWechat(
            unionId: String, nickName: String, openId: String, sex: String, avatarUrl: String, callback: JsonCallback
        ) = request(
            JSONObject().put("unionId", unionId).put("nickName", nickName).put("openId", openId)
                .put("sex", sex).put("avatarUrl", avatarUrl), callback
        )

        fun bindWechatUser(
            unionId: String, nickName: String, openId: String, sex: String, avatarUrl: String, callback: JsonCallback
        ) = bindWechat(unionId, nickName, openId, sex, avatarUrl, callback)

        fun submitWechatUser(
            unionId: String, nickName: String, openId: String, sex: String, avatarUrl: String, callback: JsonCallback
        ) = bindWechat(unionId, nickName, openId, sex, avatarUrl, callback)
    }
}
