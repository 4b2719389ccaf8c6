package unnamed

/** 登录前与 100 比较的值，即渠道号（ChannelInfo） */
object ConfigValues {
    val loginLevel get() = this
    fun getValue() = ChannelInfo.getChannel()
}
