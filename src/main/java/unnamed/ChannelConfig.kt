package unnamed

object ChannelConfig {
    fun channel() = ChannelInfo.getChannel()
}
