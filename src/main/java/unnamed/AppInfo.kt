/*
 * Calls AppConfig.getPrdId on every request and keeps no value of its own.
 */
package unnamed

object AppInfo {
    /** 同步服务用的应用 id，即产品 id */
    fun getAppId() = AppConfig.getPrdId()
}
