/*
 * Keeps one CountDownTimer at a time and splits each tick's remaining time into days, hours,
 * minutes and seconds for the listener. CountDownListener only renames Listener, so either can be
 * passed to start.
 */
package unnamed

import android.os.CountDownTimer

/**
 * 倒计时: 每秒回调剩余的天、时、分、秒
 */
class CountDownHelper {
    interface Listener {
        fun onTick(day: Int, hour: Int, minute: Int, second: Int)
        fun onFinish()
    }

    interface CountDownListener : Listener

    private var timer: CountDownTimer? = null

    fun start(millis: Long, listener: Listener) {
        // Cancelling first keeps a restart from leaving two timers calling the same listener.
        timer?.cancel()
        timer = object : CountDownTimer(millis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                // Seconds are floored, so 59999 ms left shows 59. For example, 90061000 ms is
                // 90061 s, which gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 1 second.
                listener.onTick((seconds / 86400).toInt(), (seconds / 3600 % 24).toInt(), (seconds / 60 % 60).toInt(), (seconds % 60).toInt())
            }

            override fun onFinish() = listener.onFinish()
        }.start()
    }

    fun cancel() {
        timer?.cancel()
    }
}
