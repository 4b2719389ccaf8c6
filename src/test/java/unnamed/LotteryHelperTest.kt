/*
 * Exercises LotteryHelper and the dialogs it opens: the wheel with its grid, the tips dialog, and
 * the red, cash and sign-in reward dialogs. A local HTTP server records every request body and
 * returns a fixed body with a status the test can switch, and a system property points the client
 * at that server. Network work runs off the main thread, so tests alternate real sleeps with
 * main-looper idles and take the first exception thrown as the place a job stops. Listener
 * callbacks are logged as tags so each test can check their exact sequence.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonSyntaxException
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.adapter.LotteryAdapter
import com.obraren.game.commongamenew.drama.data.LotteryItem
import com.obraren.game.commongamenew.drama.data.LotteryProgressDataBean
import com.obraren.game.commongamenew.drama.data.LotteryRewardDataBean
import com.obraren.game.commongamenew.drama.dialog.LotteryCashRewardDialog
import com.obraren.game.commongamenew.drama.dialog.LotteryDialog
import com.obraren.game.commongamenew.drama.dialog.LotteryRedRewardDialog
import com.obraren.game.commongamenew.drama.dialog.WechatLoginDialog
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LotteryHelperTest {
    companion object {
        // file:line of the app's first frame in e: where a job stops
        fun stopAt(e: Throwable?) = e!!.stackTrace.first { it.className.startsWith("com.obraren") || it.className.startsWith("unnamed") }
            .let { "${it.fileName}:${it.lineNumber}" }

        // answers {"":200} with HTTP status() on 127.0.0.1 and points RequestNetData at it
        fun localServer(bodies: MutableList<String>, status: () -> Int): HttpServer =
            HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                // Each request body is stored before the answer is sent, so tests can count what
                // was posted.
                createContext("/") { ex -> bodies += ex.requestBody.readBytes().decodeToString()
                    // status is called for each request, so changing the captured variable affects
                    // only later answers.
                    val b = "{\"\":200}".toByteArray(); ex.sendResponseHeaders(status(), b.size.toLong()); ex.responseBody.use { it.write(b) } }
                start()
                // Set after start, so the address already carries its real port.
                System.setProperty("relax.net.baseUrl", "http://127.0.0.1:${address.port}")
            }
    }

    /**
     * Listener callbacks as tags, in call order.
     */
    private val calls = mutableListOf<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val helper = LotteryHelper(activity, object : LotteryHelper.Listener {
        override fun onAddReward(rewardAmount: Int) { calls += "reward$rewardAmount" }
        override fun onRequestProgress() { calls += "refresh" }
        override fun onLevelReward() { calls += "level" }
        override fun pauseVideo() { calls += "pause" }
        override fun resumeVideo() { calls += "resume" }
    }, "")
    /**
     * A getter, so each use fetches the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    // enough times -> pause video, open the wheel, post its list request (answer stops at the hidden key); grid, draw request
    @Test
    fun startLotteryOpensWheelAndRequestsItsList() {
        val bodies = mutableListOf<String>()
        var status = 200
        val server = localServer(bodies) { status }
        try {
            // Three of three times needed, so startLottery opens the wheel rather than the tips
            // dialog.
            helper.updateProgress(LotteryProgressDataBean.Data(currentTimes = 3, nextTargetTimes = 3))
            helper.startLottery()
            val dialog = ShadowDialog.getLatestDialog() as LotteryDialog
            assertTrue(dialog.isShowing)
            // Opening the wheel pauses the video before anything else happens.
            assertEquals(listOf("pause"), calls)
            // The grid stays empty until its list request is answered.
            assertEquals(0, dialog.findViewById<RecyclerView>(R.id.rcy_lottery).adapter!!.itemCount)
            // Up to a hundred rounds of idling plus a 50 ms sleep; the failure to parse the list
            // answer ends the loop through runCatching.
            val e = runCatching { repeat(100) { looper.idle(); Thread.sleep(50) } }.exceptionOrNull()
            assertTrue(e is JsonSyntaxException)
            assertEquals("LotteryDialog.kt:89", stopAt(e))
            // Exactly one posted body equals this literal: the list request.
            assertEquals(listOf("{\"\":\"\"}"), bodies.filter { it == "{\"\":\"\"}" })
            val rv = dialog.findViewById<RecyclerView>(R.id.rcy_lottery)
            (rv.adapter as LotteryAdapter).apply { setList(List(9) { i -> LotteryItem(i == 4).apply { withdrawAmount = "0.$i" } }); selectPosition = 0 }
            looper.idle()
            val cell = { i: Int -> rv.findViewHolderForAdapterPosition(i)!!.itemView }
            // Only the flagged cell shows the draw button.
            assertEquals(listOf(View.GONE, View.VISIBLE), listOf(0, 4).map { cell(it).findViewById<View>(R.id.btn_lottery).visibility })
            assertEquals("0.1", cell(1).findViewById<TextView>(R.id.tv_amount).text.toString())
            // The selected cell gets its own background colour, while the others stay white.
            assertEquals(listOf(0xFFFFE082.toInt(), Color.WHITE), listOf(0, 1).map { (cell(it).findViewById<View>(R.id.layout_item).background as ColorDrawable).color })
            // Clicking the flagged cell posts the draw request, and parsing its answer also fails,
            // at another place in LotteryDialog.
            cell(4).performClick()
            val draw = runCatching { repeat(100) { looper.idle(); Thread.sleep(50) } }.exceptionOrNull()
            assertEquals("LotteryDialog.kt:144", stopAt(draw))
            // Two bodies so far: the list request and one draw.
            assertEquals(2, bodies.count { it.startsWith("{\"\":") })
            status = 500 // failed draws leave the wheel ready to draw again
            // Each click comes a fake second after the last one, and the count of four below shows
            // both reached the server.
            repeat(2) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
                cell(4).performClick()
                repeat(20) { looper.idle(); Thread.sleep(50) }
            }
            assertEquals(4, bodies.count { it.startsWith("{\"\":") })
            dialog.findViewById<View>(R.id.btn_close).performClick()
            looper.idle()
            // Closing the wheel resumes the video, with no reward or refresh in between.
            assertEquals(listOf("pause", "resume"), calls)
        } finally { server.stop(0) }
    }

    // too few times -> tips dialog, which stops where the hidden text is spanned
    @Test
    fun tooFewTimesShowsTipsUpToHiddenText() {
        // One of three times: too few to draw.
        helper.showProgress(LotteryProgressDataBean.Data(currentTimes = 1, nextTargetTimes = 3))
        val e = runCatching { helper.startLottery() }.exceptionOrNull()
        assertTrue(e is IndexOutOfBoundsException)
        assertEquals("LotteryTipsDialog.kt:24", stopAt(e))
        // The failure comes before any callback, so the video is never paused.
        assertEquals(emptyList<String>(), calls)
    }

    // results: none -> refresh, resume; points -> red dialog pays; cash -> after loading, login dialog (stops at its hidden text) or reward
    @Test
    fun lotteryResultShowsTheRightReward() {
        // No progress is set here, yet the wheel still opens and pauses the video.
        helper.startLottery()
        val wheel = ShadowDialog.getLatestDialog() as LotteryDialog
        // The wheel's private result listener is read by reflection so results can be fed in
        // without a server.
        val field = LotteryDialog::class.java.getDeclaredField("mLotteryListener").apply { isAccessible = true }
        val result = field.get(wheel) as LotteryDialog.LotteryListener
        // A null result only refreshes progress and resumes the video.
        result.onLotteryResult(null)
        assertEquals(listOf("pause", "refresh", "resume"), calls)

        calls.clear()
        // Type 2 with 12345 points opens the red dialog showing +1.23, again 12345 divided by
        // 10000 with the rest cut off.
        result.onLotteryResult(LotteryRewardDataBean.Data(type = 2, rewardPoint = 12345))
        val red = ShadowDialog.getLatestDialog() as LotteryRedRewardDialog
        assertEquals("+1.23", red.findViewById<TextView>(R.id.tv_money).text.toString())
        red.findViewById<View>(R.id.btn_receive).performClick()
        looper.idle()
        // Receiving pays in this order: refresh, reward amount, level callback, then resume.
        assertEquals(listOf("refresh", "reward12345", "level", "resume"), calls)

        // The bound flag stays set for the next case and is cleared before the last ones.
        FeatureConfig.setWechatBound(true)
        result.onLotteryResult(LotteryRewardDataBean.Data(type = 1, rewardPoint = 5000))
        val bound = ShadowDialog.getLatestDialog() as LotteryCashRewardDialog
        // After four seconds the loading phase has given way to the reward and a notification bar;
        // three seconds later the bar hides again.
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(View.VISIBLE, bound.findViewById<View>(R.id.reward_view).visibility)
        assertEquals(View.VISIBLE, bound.findViewById<View>(R.id.notification_view).visibility)
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, bound.findViewById<View>(R.id.notification_view).visibility)

        FeatureConfig.setWechatBound(false)
        result.onLotteryResult(LotteryRewardDataBean.Data(type = 1, rewardPoint = 5000))
        val closed = ShadowDialog.getLatestDialog() as LotteryCashRewardDialog
        closed.findViewById<View>(R.id.btn_close).performClick() // closed while loading: no sign-in follows
        looper.idleFor(Duration.ofSeconds(4))
        // Four seconds after the close, the closed dialog is still the latest one, so no other
        // dialog was opened.
        assertTrue(ShadowDialog.getLatestDialog() === closed)
        // adTimes 2 with 5000 points shows +0.50 while loading.
        result.onLotteryResult(LotteryRewardDataBean.Data(type = 1, rewardPoint = 5000, adTimes = 2))
        val cash = ShadowDialog.getLatestDialog() as LotteryCashRewardDialog
        assertEquals("+0.50", cash.findViewById<TextView>(R.id.tv_loading_money).text.toString())
        // When loading ends, an account without the bound flag gets WechatLoginDialog, whose setup
        // throws.
        val e = runCatching { looper.idleFor(Duration.ofSeconds(4)) }.exceptionOrNull()
        assertEquals(View.GONE, cash.findViewById<View>(R.id.loading_view).visibility)
        assertTrue(e is IndexOutOfBoundsException && ShadowDialog.getLatestDialog() is WechatLoginDialog)
        assertEquals("WechatLoginDialog.kt:27", stopAt(e))
    }
}
