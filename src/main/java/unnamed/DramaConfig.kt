/*
 * Holds the in-memory drama lists, wheel progress and interval settings that the drama pages
 * share. The getters return the live collections themselves, so a page that fills or clears one
 * changes what every other page reads. The progress aliases all read and write the same two
 * fields, and the interval getters read FeatureConfig's MMKV store on every call.
 */
package unnamed

import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.data.DramaRecordItem

/**
 * 短剧列表、转盘进度和插屏间隔。列表由页面拿到的服务端应答填入；
 * 间隔按 FeatureKeys 的键读取远程值，没有值时取默认值。
 */
object DramaConfig {
    /**
     * Fixed at 120 seconds; unlike the other intervals it has no remote key.
     */
    private const val slowIntervalSeconds = 120
    private const val episodeInterval = 5 // 短剧流中每隔几条插一个广告位
    private const val freeEpisodes = 5 // 无需解锁的集数

    /** 按标签名分组的短剧 */
    private val dramaLists = linkedMapOf<String, List<DramaBean>>()
    /**
     * Returns the backing LinkedHashMap itself, typed as mutable, so tab order is the order in
     * which the groups were first put.
     */
    fun getDramaLists(): MutableMap<String, List<DramaBean>> = dramaLists
    fun getDramaMap() = getDramaLists()
    /**
     * Copies the keys on each read, so the returned list does not follow later changes to the map.
     */
    val tabNames get() = dramaLists.keys.toList()

    val recommendList = mutableListOf<DramaBean>()
    fun getDramaList() = recommendList
    val recordList = mutableListOf<DramaRecordItem>()
    fun getDramaRecords() = recordList
    val collectList = mutableListOf<DramaRecordItem>()
    fun getCollectRecords() = collectList

    // 转盘：本轮已转圈数 / 每轮圈数
    @JvmField var currentProgress = 0
    @JvmField var totalProgress = 0
    private var round = 0
    private var secondsPerCircle = 0
    val currentCount get() = currentProgress
    val totalCount get() = totalProgress
    fun getCurrentProgress() = currentProgress
    fun getTargetProgress() = totalProgress
    fun getCurrentCircle() = currentProgress
    fun setCurrentCircle(circle: Int) { currentProgress = circle }
    fun getCirclePerRound() = totalProgress
    /**
     * FeatureConfig.isTurnRewardEnabled is true whenever the current circle equals this value,
     * including while both are still 0.
     */
    fun setCirclePerRound(circles: Int) { totalProgress = circles }
    fun setRound(round: Int) { this.round = round }
    fun getSecondsPerCircle() = secondsPerCircle
    fun setSecondsPerCircle(seconds: Int) { secondsPerCircle = seconds }

    /** 两次插屏广告的最短间隔 */
    fun getAdIntervalSeconds() = FeatureConfig.remoteInt(FeatureKeys.dramaGlobalInteractionIntervalSecond, 30)
    /**
     * Read on every call, with 60 seconds when no remote value exists; shortDelaySeconds reads the
     * same key.
     */
    fun getFeedIntervalSeconds() = FeatureConfig.remoteInt(FeatureKeys.dramaInteractionIntervalSecond, 60)
    fun getSlowIntervalSeconds() = slowIntervalSeconds
    val shortDelaySeconds get() = getFeedIntervalSeconds()
    val longDelaySeconds get() = getSlowIntervalSeconds()
    fun getEpisodeInterval() = episodeInterval
    /**
     * Returns freeEpisodes, which is 5.
     */
    fun getMaxIndex() = freeEpisodes
}
