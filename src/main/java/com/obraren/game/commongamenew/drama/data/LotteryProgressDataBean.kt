package com.obraren.game.commongamenew.drama.data

class LotteryProgressDataBean(val data: Data? = null) {
    class Data(
        val currentTimes: Int = 0,
        val nextTargetTimes: Int = 0,
        val luckDrawTimes: Int = 0,
        val times: Long = 0, // 下次刷新间隔(毫秒)
        var focusLotteryCountdown: Int = 0
    )
}
