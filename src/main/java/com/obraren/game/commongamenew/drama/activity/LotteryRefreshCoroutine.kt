/*
 * Suspends for data.times milliseconds, then asks the activity to fetch lottery progress data
 * again. If the coroutine is cancelled during the wait, the refetch is skipped.
 */
package com.obraren.game.commongamenew.drama.activity

import com.obraren.game.commongamenew.drama.data.LotteryProgressDataBean
import kotlinx.coroutines.delay

internal class LotteryRefreshCoroutine(
    private val data: LotteryProgressDataBean.Data,
    private val activity: DramaDetailActivity
) {
    suspend fun execute() {
        delay(data.times)
        activity.getLotteryProgressData()
    }
}
