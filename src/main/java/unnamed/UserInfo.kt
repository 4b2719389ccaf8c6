package unnamed

/** 绑定微信前与 100 比较的值，即渠道号（ChannelInfo） */
object UserInfo {
    val balance get() = this
    fun balanceText() = ChannelInfo.getChannel()
    fun getBalanceText() = balanceText()
}
