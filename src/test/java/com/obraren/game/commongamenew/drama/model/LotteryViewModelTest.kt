/*
 * Runs LotteryViewModel's progress request twice against localServer. The first run answers status
 * 500 and expects one null posted to lotteryResult. The second answers 200 and expects a
 * JsonSyntaxException at a pinned frame, with nothing more posted. status is a var read by the
 * server lambda on every request, so changing it between calls switches the reply.
 */
package com.obraren.game.commongamenew.drama.model

import android.os.Looper
import com.google.gson.JsonSyntaxException
import com.obraren.game.commongamenew.drama.data.LotteryProgressDataBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.LotteryHelperTest.Companion.localServer
import unnamed.LotteryHelperTest.Companion.stopAt

@RunWith(RobolectricTestRunner::class)
class LotteryViewModelTest {
    // progress request: a failed request posts null; an answer stops at the hidden key (code and data share it)
    @Test
    fun progressRequestPostsNullOnFailureAndStopsAtHiddenKey() {
        var status = 500
        val bodies = mutableListOf<String>()
        // bodies collects every request body the server receives; the lambda supplies the status
        // for each reply.
        val server = localServer(bodies) { status }
        try {
            val vm = LotteryViewModel()
            val got = mutableListOf<LotteryProgressDataBean.Data?>()
            vm.lotteryResult.observeForever { got += it }
            vm.requestLotteryProgressData()
            // Idles the main looper, sleeping 50 ms between tries, until the observer has a value,
            // for at most 100 tries, because the reply comes back off the main thread.
            repeat(100) { if (got.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
            assertEquals(listOf<LotteryProgressDataBean.Data?>(null), got)
            status = 200
            vm.requestLotteryProgressData()
            // This wait has no early exit; it ends only after all 100 rounds or when the parse
            // error propagates out of idle.
            val e = runCatching { repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }.exceptionOrNull()
            assertTrue(e is JsonSyntaxException)
            assertEquals("LotteryViewModel.kt:28", stopAt(e))
            assertEquals(1, got.size)
            // Both requests sent the same body, so the count is 2.
            assertEquals(2, bodies.count { it == "{\"\":\"\"}" })
        } finally { server.stop(0) }
    }
}
