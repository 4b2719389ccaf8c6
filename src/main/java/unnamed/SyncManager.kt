package unnamed

import android.content.Context
import com.application.functions.sync.SyncClient
import com.application.functions.utils.FixUtils
import com.relax.game.business.util.EventTracker
import com.relax.game.utils.util.DateTimeUtil
import com.obraren.game.commongamenew.StringDecoder

object SyncManager {
    private var cachedValue: String = ""

    /**
     * Initialize synchronization related components for the provided context.
     *
     * @param context context passed to the sync client.
     */
    fun initSync(context: Context) {
        FixUtils.sk(getProductSyncKey())
        SyncClient.init(context, AppInfo.getAppId(), DramaPrefs.getUserId())
        if (SyncClient.isInitialized()) {
            val currentTime = DateTimeUtil.formatTime(System.currentTimeMillis(), DateTimeUtil.FormatTimeType.HHmmss_en)
            EventTracker.trackEvent(StringDecoder.decode(""), currentTime)
        }
    }

    /**
     * Return the key associated with the current product id.
     *
     * @return product-specific key or empty string when unknown
     */
    fun getProductSyncKey(): String {
        return when (AppConfig.getPrdId()) {
            StringDecoder.decode("") -> StringDecoder.decode("")
            StringDecoder.decode("") -> StringDecoder.decode("")
            else -> ""
        }
    }

    /**
     * Store the given value.
     *
     * @param value string value to cache
     */
    fun setCachedValue(value: String) {
        cachedValue = value
    }

    /** The stored value, which the widget pinner is prepared with. */
    fun getWidgetConfig() = cachedValue
}
