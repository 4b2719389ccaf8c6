/*
 * Sends analytics events: each method packs its arguments into a JSONObject and passes it to
 * EventTracker.track with an event name, and every property key and event name comes from
 * StringDecoder.decode at call time. Drama-related methods copy title, id, type and index from the
 * DramaBean before the caller's source and location. Nullable optional arguments are added only
 * when non-null, so a missing value leaves the key absent rather than storing null.
 */
package unnamed

import com.relax.game.business.util.EventTracker
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.data.DramaBean

import org.json.JSONObject

/**
 * 埋点工具类
 */
object DramaTracker {

    /**
     * Sends a single title property; trackTitleEvent and trackTitleOnly build the same shape.
     */
    fun trackTitleClick(title: String) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), title)
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

    /**
     * Records a drama view with the bean's fields plus the source and location of the view.
     */
    fun trackDramaView(source: String, location: String, dramaBean: DramaBean) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), dramaBean.title)
            put(StringDecoder.decode(""), dramaBean.id)
            put(StringDecoder.decode(""), dramaBean.type)
            put(StringDecoder.decode(""), dramaBean.index)
            put(StringDecoder.decode(""), source)
            put(StringDecoder.decode(""), location)
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

    /**
     * Same properties as trackDramaView with the pressed button's text added last.
     */
    fun trackDramaButton(
        source: String,
        location: String,
        btnText: String,
        dramaBean: DramaBean
    ) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), dramaBean.title)
            put(StringDecoder.decode(""), dramaBean.id)
            put(StringDecoder.decode(""), dramaBean.type)
            put(StringDecoder.decode(""), dramaBean.index)
            put(StringDecoder.decode(""), source)
            put(StringDecoder.decode(""), location)
            put(StringDecoder.decode(""), btnText)
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

    fun trackTitleEvent(title: String) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), title)
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

    /**
     * Same base properties as trackDramaView with the completion flag stored as a JSON boolean.
     */
    fun trackDramaComplete(
        source: String,
        location: String,
        complete: Boolean,
        dramaBean: DramaBean
    ) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), dramaBean.title)
            put(StringDecoder.decode(""), dramaBean.id)
            put(StringDecoder.decode(""), dramaBean.type)
            put(StringDecoder.decode(""), dramaBean.index)
            put(StringDecoder.decode(""), source)
            put(StringDecoder.decode(""), location)
            put(StringDecoder.decode(""), complete)
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

    /**
     * style defaults to null and is then skipped, so callers can omit it by name; name and state
     * are always put.
     */
    fun trackNamedEvent(
        name: String,
        style: String? = null,
        state: String
    ) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), name)
            style?.let {
                put(StringDecoder.decode(""), it)
            }
            put(StringDecoder.decode(""), state)
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

    /**
     * All arguments but status are optional; source defaults to an empty string and is put without
     * a null check, and since org.json's put removes a key when given null, passing null
     * explicitly leaves it out.
     */
    fun trackStatusDetails(
        status: String,
        source: String? = "",
        count: Int? = null,
        type: String? = null,
        point: Int? = null,
        state: Boolean? = null
    ) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), status)
            put(StringDecoder.decode(""), source)
            // count, type, point and state are each added only when supplied; e.g. count = 3 alone
            // adds one extra key holding 3.
            count?.let {
                put(StringDecoder.decode(""), it)
            }
            type?.let {
                put(StringDecoder.decode(""), it)
            }
            point?.let {
                put(StringDecoder.decode(""), it)
            }
            state?.let {
                put(StringDecoder.decode(""), it)
            }
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

    /**
     * time is optional and skipped when null; status and content are always present.
     */
    fun trackStatusContent(status: String, content: String, time: String? = null) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), status)
            put(StringDecoder.decode(""), content)
            time?.let {
                put(StringDecoder.decode(""), it)
            }
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

    /**
     * money is kept as a String and omitted when null.
     */
    fun trackStatusMoney(status: String, money: String? = null) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), status)
            money?.let {
                put(StringDecoder.decode(""), it)
            }
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

    fun trackTitleOnly(title: String) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), title)
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

    /**
     * Sends the title and button text; trackTitleButtonClick builds the same two properties in the
     * same order.
     */
    fun trackTitleButton(title: String, btnText: String) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), title)
            put(StringDecoder.decode(""), btnText)
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

    fun trackTitleButtonClick(title: String, btnText: String) {
        val properties = JSONObject().apply {
            put(StringDecoder.decode(""), title)
            put(StringDecoder.decode(""), btnText)
        }
        EventTracker.track(StringDecoder.decode(""), properties)
    }

}
