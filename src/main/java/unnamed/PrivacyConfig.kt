package unnamed

/** 隐私协议是否已同意，只在内存中 */
object PrivacyConfig {
    var privacyAgreed = false
    fun isPrivacyAgreed() = privacyAgreed
}
