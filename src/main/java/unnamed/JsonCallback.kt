/*
 * Declared as a fun interface, so a Kotlin lambda can be passed wherever this callback is
 * expected.
 */
package unnamed

import org.json.JSONObject

/**
 * RequestNetData 的回调: 收到服务端应答的 JSON
 */
fun interface JsonCallback {
    fun callback(jsonObject: JSONObject)
}
