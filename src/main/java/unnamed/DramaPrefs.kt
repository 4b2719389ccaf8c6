/*
 * Keeps the app's per-device state in the store returned by MmkvUtil.getMmkv. That state covers
 * flags for guides and popups, counters, money strings, widget settings, and Gson-encoded lists
 * and maps of drama items. Each accessor fetches the store again and reads or writes one key, and
 * its default decides behavior before the first write. The like, collect and history lists, and
 * the per-drama unlock map, are read whole, changed in memory and written back whole. Three
 * counters are paired with a saved timestamp and read as zero once that timestamp is not today,
 * and the user id is created on first read and then kept.
 */
package unnamed

import android.text.format.DateUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.relax.game.utils.util.DateTimeUtil
import com.relax.game.utils.util.MmkvUtil
import com.obraren.game.commongamenew.GameApplication
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.data.DramaRecordItem
import java.util.UUID

/**
 * Holds no state of its own beyond these key names, so every caller sees whatever the store
 * currently has.
 */
object DramaPrefs {


    /**
     * These strings are the storage keys themselves; renaming one makes values saved under the old
     * name unreachable, and two constants sharing a string would overwrite each other.
     */
    const val newUserRecommendKey = "new_user_recommend" // 是否展示新用户推荐
    const val notificationShowKey = "notification_show" // 是否弹出过通知
    const val notEnoughMoneyKey = "not_enough_money"
    const val timeKey = "time"
    const val splashTimeOutKey = "splash_time_out" // 闪屏广告时长
    const val countKey = "count"
    const val userLevelKey = "user_level" // 用户等级
    const val isShowKey = "is_show"
    const val isShowWidgetKey = "is_show_widget"
    const val widgetStateKey = "widget_state" // 是否添加桌面挂件
    const val widgetStyleKey = "widget_style" // 桌面挂件样式
    const val needAdcountKey = "need_adcount" // 观看广告次数
    const val switchComponentsKey = "switch_components" // 切换组件
    const val lahuoShowKey = "lahuo_show" // 是否展示拉活
    const val isFirstStartKey = "is_first_start" // 是否第一次启动app
    const val currentAdcountKey = "current_adcount" // 已观看广告次数
    const val newUserRedKey = "new_user_red" // 新用户红包
    const val newUserTurnGuideKey = "new_user_turn_guide" // 新用户引导
    const val newUserTurnRewardGuideKey = "new_user_turn_reward_guide" // 新用户引导
    const val notificationTitleKey = "notification_title" // 通知标题
    const val showNotificationKey = "show_notification" // 是否展示通知
    const val nextWithdrawMoneyKey = "next_withdraw_money" // 下一次提现金额
    const val lotteryCashTimeKey = "lottery_cash_time" // 转盘转一次时间
    const val lotteryCashCountKey = "lottery_cash_count" // 转盘转一次次数
    const val dramaRecentlyKey = "drama_recently" // 最近观看剧集
    const val dramaUnlockIndexKey = "drama_unlock_index" // 已解锁剧集
    const val dramaDetailSlideGuideKey = "drama_detail_slide_guide" // 剧集详情引导
    const val dramaFeedSlideGuideKey = "drama_feed_slide_guide" // 剧集流引导
    const val dramaHistoryKey = "drama_history" // 剧集流观看记录
    const val needUploadFirstVideoEcpmKey = "need_upload_first_video_ecpm" // 需要上报首次视频广告ecpm
    const val dramaLikeKey = "drama_like" // 喜欢剧集
    const val dramaCollectKey = "drama_collect" // 剧集流收藏
    const val backNotificationShowTimeKey = "back_notification_show_time" // 追剧通知展示时间
    const val backNotificationShowCountKey = "back_notification_show_count" // 追剧通知展示次数
    /**
     * Read and, when absent, filled in by getUserId.
     */
    const val userIdKey = "user_id" // 本机用户标识, 首次读取时生成

    /**
     * Called only from setLotteryCashCount, so the stamp always moves together with the count.
     */
    private fun saveLotteryCashTime(time : Long){
        MmkvUtil.getMmkv(GameApplication.getContext()).putLong(lotteryCashTimeKey,time)
    }

    /**
     * Defaults to 0, the epoch, which is never today, so the first getBackNotificationShowCount
     * call takes the reset path.
     */
    private fun getBackNotificationShowTime() : Long{
        return MmkvUtil.getMmkv(GameApplication.getContext()).getLong(backNotificationShowTimeKey,0)
    }

    private fun saveBackNotificationShowTime(time : Long){
        MmkvUtil.getMmkv(GameApplication.getContext()).putLong(backNotificationShowTimeKey,time)
    }

    private fun getLotteryCashTime() : Long{
        return MmkvUtil.getMmkv(GameApplication.getContext()).getLong(lotteryCashTimeKey,0)
    }

    fun setLahuoShow(show: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(lahuoShowKey, show)
    }

    /**
     * The current time is saved before the count, so any write, even of 0, marks the stored count
     * as belonging to today.
     */
    fun setLotteryCashCount(count : Int){
        saveLotteryCashTime(System.currentTimeMillis())
        MmkvUtil.getMmkv(GameApplication.getContext()).putInt(lotteryCashCountKey,count)
    }

    fun setNeedAdcount(count: Int) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putInt(needAdcountKey, count)
    }

    fun setDramaDetailSlideGuide(need: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(dramaDetailSlideGuideKey, need)
    }

    fun setDramaFeedSlideGuide(need: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(dramaFeedSlideGuideKey, need)
    }

    fun setNewUserRecommend(need: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(newUserRecommendKey, need)
    }

    fun setNewUserRed(need: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(newUserRedKey, need)
    }

    fun setNewUserTurnGuide(need: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(newUserTurnGuideKey, need)
    }

    fun setNewUserTurnRewardGuide(need: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(newUserTurnRewardGuideKey, need)
    }

    fun setNeedUploadFirstVideoEcpm(need: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(needUploadFirstVideoEcpmKey, need)
    }

    fun setNotificationShow(notificationShow: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(notificationShowKey, notificationShow)
    }

    fun setNextWithdrawMoney(money: String) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putString(nextWithdrawMoneyKey, money)
    }

    fun setNotEnoughMoney(money: String) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putString(notEnoughMoneyKey, money)
    }

    /**
     * Stores a time, not a flag; getTodayCount checks it with DateUtils.isToday to decide whether
     * countKey is still valid.
     */
    fun setIsShow(time: Long) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putLong(isShowKey, time)
    }

    fun setCount(count: Int) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putInt(countKey, count)
    }

    fun setShowNotification(show: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(showNotificationKey, show)
    }

    fun setTime(time: Int) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putInt(timeKey, time)
    }

    fun setSplashTimeOut(duration: Long) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putLong(splashTimeOutKey, duration)
    }

    fun setUserLevel(level: Int) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putInt(userLevelKey, level)
    }

    /**
     * Also stores a Long time under a boolean-looking name; getIsShowWidget returns it with 0 as
     * default.
     */
    fun setIsShowWidget(time: Long) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putLong(isShowWidgetKey, time)
    }

    fun setWidgetState(state: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(widgetStateKey, state)
    }

    fun setWidgetStyle(style: String) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putString(widgetStyleKey, style)
    }

    /**
     * When the isShow time is not today, writes 1 to currentAdcountKey and returns 0 without
     * touching countKey or the isShow time. So the old stored count comes back only after
     * setIsShow is given a time within today. With the default time 0, the first call always takes
     * this path.
     */
    fun getTodayCount(): Int {
        if (!DateUtils.isToday(getIsShow())) {
            setCurrentAdcount(1)
            return 0
        }
        return MmkvUtil.getMmkv(GameApplication.getContext()).getInt(countKey, 0)
    }

    fun getShowNotification(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(showNotificationKey, false)
    }

    /**
     * A blank or absent entry gives a new empty list. Otherwise Gson parses a new list on every
     * call, so editing the result changes nothing stored until addDramaHistory writes.
     */
    fun getDramaHistory(): MutableList<DramaRecordItem> {
        val json = MmkvUtil.getMmkv(GameApplication.getContext()).getString(dramaHistoryKey, "") ?: ""
        return if (json.isBlank()) {
            mutableListOf<DramaRecordItem>()
        } else {
            // The anonymous TypeToken subclass keeps the element type at runtime. Without it Gson
            // would build generic maps instead of DramaRecordItem objects.
            Gson().fromJson(json, object : TypeToken<MutableList<DramaRecordItem>>() {
            }.type)
        }
    }

    fun getTime(): Int {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getInt(timeKey, 0)
    }

    fun getSplashTimeOut(): Long {
        // Until setSplashTimeOut is called, the value comes from
        // AppConfig.getDefaultSplashTimeOut().
        return MmkvUtil.getMmkv(GameApplication.getContext()).getLong(splashTimeOutKey, AppConfig.getDefaultSplashTimeOut())
    }

    fun getUserLevel(): Int {
        // A user who was never given a level reads as level 1, not 0.
        return MmkvUtil.getMmkv(GameApplication.getContext()).getInt(userLevelKey, 1)
    }

    fun getIsShowWidget(): Long {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getLong(isShowWidgetKey, 0L)
    }

    fun getWidgetState(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(widgetStateKey, false)
    }

    fun getNeedAdcount(): Int {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getInt(needAdcountKey, 0)
    }

    fun getWidgetStyle(): String {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getString(widgetStyleKey, "") ?: ""
    }

    fun getIsShow(): Long {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getLong(isShowKey, 0L)
    }

    /**
     * Remove-then-add moves an existing entry to the end, so the list stays ordered by last add.
     * For example, [A, B, C] plus B becomes [A, C, B], while a new D gives [A, B, C, D].
     */
    fun addDramaLike(dramaBean: DramaBean) {
        val newList: MutableList<DramaBean> = getDramaLike()
        // contains and remove rely on DramaBean equality, so two beans equal under equals count as
        // the same like.
        if (newList.contains(dramaBean)) {
            newList.remove(dramaBean)
        }
        newList.add(dramaBean)
        val json = Gson().toJson(newList)
        MmkvUtil.getMmkv(GameApplication.getContext()).putString(dramaLikeKey, json)
    }

    /**
     * Same move-to-end rule as addDramaLike, applied to the collect list.
     */
    fun addDramaCollect(dramaRecordItem: DramaRecordItem) {
        val newList: MutableList<DramaRecordItem> = getDramaCollect()
        if (newList.contains(dramaRecordItem)) {
            newList.remove(dramaRecordItem)
        }
        newList.add(dramaRecordItem)
        val json = Gson().toJson(newList)
        MmkvUtil.getMmkv(GameApplication.getContext()).putString(dramaCollectKey, json)
    }

    /**
     * Reads true until setIsFirstStart(false) is stored, so a fresh install counts as a first
     * start.
     */
    fun isFirstStart(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(isFirstStartKey, true)
    }

    fun getNotificationShow(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(notificationShowKey, false)
    }

    /**
     * When the stamp is not today, the count is reset to 0, which also stamps the current time.
     * Later calls on the same day then read the stored count directly.
     */
    fun getBackNotificationShowCount(): Int {
        if (!DateTimeUtil.isToday(getBackNotificationShowTime())) {
            setBackNotificationShowCount(0)
            return 0
        }
        return MmkvUtil.getMmkv(GameApplication.getContext()).getInt(backNotificationShowCountKey, 0)
    }

    fun getDramaLike(): MutableList<DramaBean> {
        val json = MmkvUtil.getMmkv(GameApplication.getContext()).getString(dramaLikeKey, "") ?: ""
        return if (json.isBlank()) {
            mutableListOf<DramaBean>()
        } else {
            Gson().fromJson(json, object : TypeToken<MutableList<DramaBean>>() {
            }.type)
        }
    }

    /**
     * Both slide guides default to true, meaning they show until a setter stores false.
     */
    fun getDramaDetailSlideGuide(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(dramaDetailSlideGuideKey, true)
    }

    fun getNotEnoughMoney(): String {
        // The "0" default applies when the key was never written; the empty-string fallback
        // applies only if the store returns null.
        return MmkvUtil.getMmkv(GameApplication.getContext()).getString(notEnoughMoneyKey, "0") ?: ""
    }

    fun getCurrentAdcount(): Int {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getInt(currentAdcountKey, 0)
    }

    fun getDramaFeedSlideGuide(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(dramaFeedSlideGuideKey, true)
    }

    /**
     * Works like getBackNotificationShowCount. A stale day resets to 0 through
     * setLotteryCashCount, which re-stamps the time.
     */
    fun getLotteryCashCount(): Int {
        if (!DateTimeUtil.isToday(getLotteryCashTime())) {
            setLotteryCashCount(0)
            return 0
        }
        return MmkvUtil.getMmkv(GameApplication.getContext()).getInt(lotteryCashCountKey, 0)
    }

    /**
     * The newest record ends up last, and an item already present is moved rather than duplicated.
     */
    fun addDramaHistory(dramaRecordItem: DramaRecordItem) {
        val newList: MutableList<DramaRecordItem> = getDramaHistory()
        if (newList.contains(dramaRecordItem)) {
            newList.remove(dramaRecordItem)
        }
        newList.add(dramaRecordItem)
        val json = Gson().toJson(newList)
        MmkvUtil.getMmkv(GameApplication.getContext()).putString(dramaHistoryKey, json)
    }

    /**
     * Defaults to true, as do the lahuo, red packet, turn guide and first-ecpm flags below, so
     * each is on until explicitly stored as false.
     */
    fun getNewUserRecommend(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(newUserRecommendKey, true)
    }

    /**
     * Returns the stored indexes for dramaId merged with every index from 1 to the configured max.
     * For example, with max 5 and stored {7}, the result is {7, 1, 2, 3, 4, 5}. The merged set is
     * returned only; it is not written back.
     */
    fun getUnlockedIndexes(dramaId: Long): MutableSet<Int> {
        val json = MmkvUtil.getMmkv(GameApplication.getContext()).getString(dramaUnlockIndexKey, "") ?: ""
        val map: MutableMap<Long, MutableSet<Int>> = if (json.isBlank()) {
            mutableMapOf<Long, MutableSet<Int>>()
        } else {
            // The map is written as a JSON object whose keys are strings. The TypeToken tells Gson
            // to turn those keys back into Long so that lookups by dramaId match.
            Gson().fromJson(json, object : TypeToken<MutableMap<Long, MutableSet<Int>>>() {}.type)
        }
        val set = map[dramaId] ?: mutableSetOf()
        set.addAll(getAllIndexes())
        return set
    }

    fun getLahuoShow(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(lahuoShowKey, true)
    }

    fun getNewUserRed(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(newUserRedKey, true)
    }

    fun getNewUserTurnGuide(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(newUserTurnGuideKey, true)
    }

    fun getNewUserTurnRewardGuide(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(newUserTurnRewardGuideKey, true)
    }

    fun getNeedUploadFirstVideoEcpm(): Boolean {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getBoolean(needUploadFirstVideoEcpmKey, true)
    }

    fun getDramaCollect(): MutableList<DramaRecordItem> {
        val json = MmkvUtil.getMmkv(GameApplication.getContext()).getString(dramaCollectKey, "") ?: ""
        return if (json.isBlank()) {
            mutableListOf<DramaRecordItem>()
        } else {
            Gson().fromJson(json, object : TypeToken<MutableList<DramaRecordItem>>() {
            }.type)
        }
    }

    /**
     * Same "0" default and null fallback as getNotEnoughMoney.
     */
    fun getNextWithdrawMoney(): String {
        return MmkvUtil.getMmkv(GameApplication.getContext()).getString(nextWithdrawMoneyKey, "0") ?: ""
    }

    /**
     * Writes the list back even when the item was absent, leaving the stored content unchanged in
     * that case.
     */
    fun removeDramaCollect(dramaRecordItem: DramaRecordItem) {
        val newList: MutableList<DramaRecordItem> = getDramaCollect()
        if (newList.contains(dramaRecordItem)) {
            newList.remove(dramaRecordItem)
        }
        val json = Gson().toJson(newList)
        MmkvUtil.getMmkv(GameApplication.getContext()).putString(dramaCollectKey, json)
    }

    /**
     * Mirrors removeDramaCollect for the like list.
     */
    fun removeDramaLike(dramaBean: DramaBean) {
        val newList: MutableList<DramaBean> = getDramaLike()
        if (newList.contains(dramaBean)) {
            newList.remove(dramaBean)
        }
        val json = Gson().toJson(newList)
        MmkvUtil.getMmkv(GameApplication.getContext()).putString(dramaLikeKey, json)
    }

    /**
     * Like setLotteryCashCount, stamps the current time before storing the count.
     */
    fun setBackNotificationShowCount(count: Int) {
        saveBackNotificationShowTime(System.currentTimeMillis())
        MmkvUtil.getMmkv(GameApplication.getContext()).putInt(backNotificationShowCountKey, count)
    }

    fun getDramaRecently(): DramaBean {
        // When nothing is stored, "{}" parses into a DramaBean with no fields set, so a missing
        // entry gives an empty bean rather than null.
        val json = MmkvUtil.getMmkv(GameApplication.getContext()).getString(dramaRecentlyKey, "{}")
        return Gson().fromJson<DramaBean?>(json, object : TypeToken<DramaBean?>() {}.type) as DramaBean
    }

    /**
     * 返回区间 [1,max]
     */
    fun getAllIndexes(): Set<Int> {
        // Builds a new set each call. If DramaConfig.getMaxIndex() returns less than 1, the range
        // is empty and so is the set.
        return (1..DramaConfig.getMaxIndex()).toSet()
    }

    fun setSwitchComponents(count: Int) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putInt(switchComponentsKey, count)
    }

    fun setCurrentAdcount(count: Int) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putInt(currentAdcountKey, count)
    }

    fun setDramaRecently(dramaBean: DramaBean) {
        val json = Gson().toJson(dramaBean)
        MmkvUtil.getMmkv(GameApplication.getContext()).putString(dramaRecentlyKey, json)
    }

    /**
     * 添加解锁的剧集索引
     */
    fun addUnlockedIndexes(dramaId: Long, indexSet: Set<Int>) {
        // Reads the whole unlock map, unions indexSet into the set for dramaId, and stores the
        // whole map again. For example, stored {1, 2} plus {2, 3} becomes {1, 2, 3}, since
        // duplicates collapse in the set.
        val gson = Gson()
        val json = MmkvUtil.getMmkv(GameApplication.getContext()).getString(dramaUnlockIndexKey, "") ?: ""
        val map: MutableMap<Long, MutableSet<Int>> = if (json.isBlank()){
            mutableMapOf<Long, MutableSet<Int>>()
        } else {
            gson.fromJson(json, object : TypeToken<MutableMap<Long, MutableSet<Int>>>() {}.type)
        }
        val set = map[dramaId] ?: mutableSetOf()
        set.addAll(indexSet)
        // Needed when dramaId had no entry, because the new set is not yet in the map; for an
        // existing entry it puts back the same set.
        map.put(dramaId, set)
        MmkvUtil.getMmkv(GameApplication.getContext()).putString(dramaUnlockIndexKey, gson.toJson(map))
    }

    fun getSwitchComponents(): Int {
        // Defaults to 1, not 0, when never set.
        return MmkvUtil.getMmkv(GameApplication.getContext()).getInt(switchComponentsKey, 1)
    }

    fun setIsFirstStart(isFirstStart: Boolean) {
        MmkvUtil.getMmkv(GameApplication.getContext()).putBoolean(isFirstStartKey, isFirstStart)
    }

    fun getUserId(): String {
        val mmkv = MmkvUtil.getMmkv(GameApplication.getContext())
        // On the first call a random UUID is generated and stored, so later calls return that same
        // string. Only a cleared store yields a new id.
        return mmkv.getString(userIdKey, null) ?: UUID.randomUUID().toString().also { mmkv.putString(userIdKey, it) }
    }

    // 调用方使用的其他名字
    var newUserRed: Boolean
        /**
         * Kotlin would name these accessors getNewUserRed and setNewUserRed on the JVM, which
         * would clash with the functions above. The JvmName gives them other names. Getter and
         * setter can share one name because their parameter lists differ.
         */
        @JvmName("newUserRedValue") get() = getNewUserRed()
        @JvmName("newUserRedValue") set(value) = setNewUserRed(value)
    var newUserRecommend: Boolean
        @JvmName("newUserRecommendValue") get() = getNewUserRecommend()
        @JvmName("newUserRecommendValue") set(value) = setNewUserRecommend(value)
    /**
     * Read-only alias, because no setter is declared; writes still go through setNewUserTurnGuide.
     */
    val newUserTurnGuide: Boolean
        @JvmName("newUserTurnGuideValue") get() = getNewUserTurnGuide()
}
