/*
 * Asks HostBridge's listener for the channel name on every call, so a listener set later takes
 * effect.
 */
package unnamed

/**
 * 渠道号，由宿主给出（HostBridge）；没有宿主时为 "0"。
 * 绑定微信前，渠道号小于 100 的先显示登录对话框。
 */
object ChannelInfo {
    fun getChannel(): String = HostBridge.getListener()?.getChannelName() ?: "0"
}
