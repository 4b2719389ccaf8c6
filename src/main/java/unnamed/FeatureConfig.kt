/*
 * Reads remote switches and user state through one MMKV handle and gives each value several names,
 * so every page can keep its own. A getter or setter either goes to MMKV, so the value outlives
 * the process, or to a plain field that resets when the process starts. The withdraw list is one
 * shared mutable list that server answers fill, and getWithdrawItem, getTargetMoney and
 * availableWithdraw all scan it in its stored order. The wheel check reads DramaConfig and the
 * lottery-limit check reads DramaPrefs.
 */
package unnamed

import com.obraren.game.commongamenew.GameApplication
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import com.relax.game.utils.util.MmkvUtil

/**
 * 用户状态与功能开关。远程开关按 FeatureKeys 的键从 MmkvUtil 读取（没有值时取默认值）；
 * 点数、等级、头像和微信绑定状态存在 MmkvUtil 中，其余状态只在内存中。
 * 各页面用不同的名字读写同一项，下面的别名都指向同一个值。
 */
object FeatureConfig {
    private const val pointsKey = "feature_points"
    private const val levelKey = "feature_level"
    private const val avatarKey = "feature_avatar"
    private const val boundKey = "feature_wechat_bound"

    /**
     * Looked up again from the application context on each access, so every read below goes to
     * MMKV directly.
     */
    internal val kv get() = MmkvUtil.getMmkv(GameApplication.getContext())
    /**
     * Both return def when the key has never been written, so an absent remote value behaves as
     * its default.
     */
    internal fun remote(key: String, def: Boolean) = kv.getBoolean(key, def)
    internal fun remoteInt(key: String, def: Int) = kv.getInt(key, def)

    // 远程开关
    fun isFeedEnabled() = remote(FeatureKeys.homeTabDrama, false)
    /** 没有收到首页标签开关时，回退为展示短剧流 */
    fun isFeedFallback() = !kv.contains(FeatureKeys.homeTabDrama)
    fun isVideoTabEnabled() = remote(FeatureKeys.dramaShowVideoTab, false)
    /**
     * When arkOldUser is absent, the default false makes every user count as new; isNewUserFlow
     * and shouldHandleNewUser give the same answer.
     */
    fun isNewUser() = !remote(FeatureKeys.arkOldUser, false)
    fun isNewUserFlow() = isNewUser()
    fun shouldHandleNewUser() = isNewUser()
    /**
     * 0 when no value has been received.
     */
    val newUserStage get() = remoteInt(FeatureKeys.dramaNewUserLogin, 0)
    val autoWithdraw get() = remote(FeatureKeys.dramaNewUserAutoWithdraw, false)
    val secondaryMode get() = remote(FeatureKeys.arkNewuserWidgetComp, false)
    /**
     * AreaCodeChecker decides this on every call; nothing is cached here.
     */
    fun isRestricted() = AreaCodeChecker.isRestricted(GameApplication.getContext())
    /** 本轮转盘已转满，可以领取 */
    fun isTurnRewardEnabled() = DramaConfig.getCurrentCircle() == DramaConfig.getCirclePerRound()

    /** 新手红包的激励视频广告位 */
    val adPositionId: String = StringDecoder.decode("")
    /**
     * adPositionId is decoded once, when the object is first used, and kept for the life of the
     * process.
     */
    fun getAdPosition() = adPositionId

    /**
     * These are plain fields and are not stored, so both go back to their start values whenever
     * the process restarts.
     */
    @JvmField var openNeedWatch = true
    @JvmField var videoPlayed = false

    /** 用户点数（余额） */
    var points: Int
        /**
         * The JvmName keeps these accessors from clashing on the JVM with the explicit getPoints
         * and setPoints below; every read and write goes through MMKV, and the value is 0 until
         * first set.
         */
        @JvmName("pointsValue") get() = kv.getInt(pointsKey, 0)
        @JvmName("pointsValue") set(value) { kv.putInt(pointsKey, value) }
    /**
     * money and every function below it read and write the same MMKV entry as points.
     */
    var money: Int
        get() = points
        set(value) { points = value }
    fun points() = points
    fun getPoints() = points
    fun setPoints(value: Int) { points = value }
    fun getPoint() = points
    fun setPoint(value: Int) { points = value }
    fun currentPoints() = points
    fun setCurrentPoints(value: Int) { points = value }
    fun getRewardPoints() = points
    fun setRewardPoints(value: Int) { points = value }
    fun cashPoints() = points
    fun pointTotal() = points
    fun totalPoint() = points
    fun rewardCoins() = points
    fun getCurrentMoney() = points
    fun getUserPoint() = points

    /** 多少点数兑换 1 元 */
    const val exchangeRate = 10000.0
    const val moneyRate = exchangeRate
    fun getExchangeRate() = exchangeRate
    fun getPointRate() = exchangeRate
    /**
     * The only alias that narrows to Float; the others return the Double 10000.0.
     */
    fun pointRate() = exchangeRate.toFloat()
    fun pointsRate() = exchangeRate
    fun coinRate() = exchangeRate
    fun getRate() = exchangeRate
    fun getCashOutRate() = exchangeRate

    /** 用户等级，从 1 开始 */
    @get:JvmName("levelValue")
    val level: Int get() = kv.getInt(levelKey, 1)
    /**
     * A level that was never stored reads as 1.
     */
    val currentLevel get() = level
    fun level() = level
    fun getLevel() = level
    fun getUserlevel() = level
    fun getUserLevel() = level
    fun getMaxUserLevel() = level
    /**
     * Writes straight to MMKV; nothing here keeps the level at 1 or above.
     */
    fun setLevel(value: Int) { kv.putInt(levelKey, value) }

    // 经验：本等级的进度和目标
    private var addExp = 0
    private var currentExp = 0
    private var targetExp = 0
    fun setAddExp(value: Int) { addExp = value }
    fun setCurrentExp(value: Int) { currentExp = value }
    fun setTargetExp(value: Int) { targetExp = value }
    /**
     * The withdraw progress pair returns the current and target experience set above.
     */
    fun getWithdrawProgress() = currentExp
    fun getWithdrawTarget() = targetExp

    var avatarUrl: String
        /**
         * Never returns null: an unset or null entry comes back as an empty string.
         */
        @JvmName("avatarUrlValue") get() = kv.getString(avatarKey, "") ?: ""
        @JvmName("avatarUrlValue") set(value) { kv.putString(avatarKey, value) }
    val userImage get() = avatarUrl
    fun getAvatarUrl() = avatarUrl
    fun setAvatarUrl(url: String) { avatarUrl = url }
    fun saveAvatarUrl(url: String) { avatarUrl = url }

    /** 是否已绑定微信 */
    var loggedIn: Boolean
        get() = kv.getBoolean(boundKey, false)
        /**
         * Only the setter needs a JvmName, because setLoggedIn below would have the same JVM
         * signature.
         */
        @JvmName("loggedInValue") set(value) { kv.putBoolean(boundKey, value) }
    fun setLoggedIn(bound: Boolean) { loggedIn = bound }
    fun isWechatBound() = loggedIn
    fun setWechatBound(bound: Boolean) { loggedIn = bound }
    fun setBound(bound: Boolean) { loggedIn = bound }

    // 抽奖：已看广告次数 / 下次抽奖需要的次数
    private var currentTimes = 0
    private var nextTargetTimes = 0
    fun setCurrentTimes(times: Int) { currentTimes = times }
    fun setNextTargetTimes(times: Int) { nextTargetTimes = times }
    fun getCurrentAdcount() = currentTimes
    fun getLotteryCount() = currentTimes
    fun getNeedAdcount() = nextTargetTimes
    fun getLotteryTarget() = nextTargetTimes
    /**
     * Reads both counts from DramaPrefs and is true once the current count reaches the needed one,
     * so equal counts already count as reached.
     */
    fun isLimitReached() = DramaPrefs.getCurrentAdcount() >= DramaPrefs.getNeedAdcount()

    /** 提现档位，由服务端的应答填入 */
    @JvmField val withdrawList = mutableListOf<WithdrawItem>()
    /**
     * These names all hold the same list object, so a change made through any one of them shows
     * through all.
     */
    @JvmField val levelCashOutList = withdrawList
    @JvmField val withdrawItems = withdrawList
    fun getWithdrawList() = withdrawList
    fun getCashOutList() = withdrawList
    fun getLevelCashOutList() = withdrawList
    /** 下一个未提现的档位 */
    fun getWithdrawItem() = withdrawList.firstOrNull { it.state == 0 }
    /**
     * Recomputed by a scan on every read, so it follows changes to the list.
     */
    val currentWithdrawItem get() = getWithdrawItem()
    /**
     * 0 when no item has state 0. availableWithdraw also checks points and level: with 15000
     * points and level 3, an item that needs 10000 points and level 5 is skipped, and the next
     * unpaid item that fits is taken.
     */
    fun getTargetMoney() = getWithdrawItem()?.point ?: 0
    /** 点数和等级都已达到的未提现档位 */
    val availableWithdraw get() = withdrawList.firstOrNull { it.state == 0 && points >= it.point && level >= it.level }
}
