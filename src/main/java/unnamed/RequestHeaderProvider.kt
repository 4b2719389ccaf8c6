package unnamed

import org.json.JSONObject

/**
 * RequestHeaderProvider supplies the request header as a JSON object, or null.
 */
interface RequestHeaderProvider {
    fun getRequestHeader(): JSONObject?
}
