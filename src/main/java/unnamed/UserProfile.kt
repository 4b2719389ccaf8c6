package unnamed

/** 绑定微信前与 100 比较的值，即渠道号（ChannelInfo） */
object UserProfile {
    val scoreHolder get() = this
    fun scoreText() = ChannelInfo.getChannel()
}
