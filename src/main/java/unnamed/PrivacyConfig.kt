/*
 * Keeps the agreement flag in memory only, so it goes back to true on every process start.
 */
package unnamed

/** 隐私协议是否已同意，只在内存中；启动时的隐私授权由广告服务完成（这里的替身不询问），所以默认已同意 */
object PrivacyConfig {
    var privacyAgreed = true
    fun isPrivacyAgreed() = privacyAgreed
}
