/*
 * Drives DramaTurnController inside a Robolectric activity and records every progress value and
 * listener callback, so each test can assert the exact order of effects. Private popup fields and
 * one-argument private methods are reached by reflection. The main looper only moves when a test
 * idles it, so timed steps such as finishing a circle or hiding a popup happen at known points.
 * Shared configuration and timing values are put back before and after each test.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.data.TurnRewardPreData
import com.obraren.game.commongamenew.drama.dialog.TurnRewardDialog
import com.obraren.game.commongamenew.drama.dialog.TurnRewardDoubleDialog
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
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
class DramaTurnControllerTest {
    /**
     * Every value passed to onProgress, in order; while a circle is paused only zeros arrive.
     */
    private val progress = mutableListOf<Float>()
    /**
     * Reward, step, refresh and reset callbacks as short tags, so one list shows both their order
     * and their count.
     */
    private val events = mutableListOf<String>()
    private lateinit var controller: DramaTurnController

    @Before
    fun setUp() {
        resetStatics()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The popups need an attached anchor, so a 100 by 100 child of the content view provides
        // one.
        val anchor = View(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(anchor, 100, 100) })
        // the listener under its other names: the defaults must route to them
        controller = DramaTurnController(activity, anchor, object : DramaTurnController.Listener {
            override fun onProgress(progress: Float) { this@DramaTurnControllerTest.progress += progress }
            override fun onTurnReward(rewardPoint: Int) { events += "turn$rewardPoint" }
            override fun onRewardStep(money: Int) { events += "point$money" }
            override fun onRequestProgress() { events += "refresh" }
            override fun onTurnReset() { events += "reset" }
        })
    }

    @After
    fun tearDown() = resetStatics()

    /**
     * Moves the fake main-looper clock forward by ms and runs whatever falls due; with 0 it runs
     * only tasks that are already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Reads a private PopupWindow field; null means the controller has not built that popup yet or
     * has dropped it.
     */
    private fun popup(name: String) = DramaTurnController::class.java.getDeclaredField(name)
        .apply { isAccessible = true }.get(controller) as PopupWindow?
    private fun call(name: String, arg: Any) = DramaTurnController::class.java.declaredMethods
        .first { it.name == name }.apply { isAccessible = true }.invoke(controller, arg)

    @Test
    fun spinsACircleThenSwapsTheFirstPopupForTheTurnGuide() {
        // Three circles per round, currently the first, two seconds per circle: once resumed, the
        // circle must finish within the next three-second idle.
        DramaConfig.setCirclePerRound(3); DramaConfig.setCurrentCircle(1); DramaConfig.setSecondsPerCircle(2)
        controller.scheduleFirstPopup()
        idle()
        assertTrue(popup("firstPopup")!!.isShowing)
        // Showing the first popup also clears the new-user turn-guide flag.
        assertFalse(DramaPrefs.getNewUserTurnGuide())
        controller.startAnimation()
        controller.pauseAnimation()
        idle(3000)
        // While paused, three seconds pass and progress never rises above zero.
        assertTrue(progress.all { it == 0f })
        controller.resumeAnimation()
        idle(3000)
        // Two of the three resumed seconds complete the circle, which is reported as 1.
        assertEquals(1f, progress.last())
        // Completing the circle drops the first popup entirely, setting its field to null, and
        // shows the guide popup in its place.
        assertNull(popup("firstPopup"))
        val guide = popup("guide")!!
        assertTrue(guide.isShowing)
        // The guide hides itself within five seconds without any dismiss call.
        idle(5000)
        assertFalse(guide.isShowing)
    }

    @Test
    fun rewardPopupOnlyOnceTheRoundIsFull() {
        // Circle 1 of 3 does not fill the round, so no second popup is built.
        DramaConfig.setCirclePerRound(3); DramaConfig.setCurrentCircle(1)
        controller.scheduleSecondPopup(); idle()
        assertNull(popup("secondPopup"))
        DramaConfig.setCurrentCircle(3)
        // With the round full, the second popup is shown and the turn guide is not created next to
        // it.
        controller.scheduleSecondPopup(); controller.scheduleTurnGuide(); idle()
        assertTrue(popup("secondPopup")!!.isShowing)
        assertNull(popup("guide"))
        assertFalse(DramaPrefs.getNewUserTurnRewardGuide())
        // dismissPopups hides the popup but keeps its field, unlike the drop that follows a
        // finished circle.
        controller.dismissPopups()
        assertFalse(popup("secondPopup")!!.isShowing)
    }

    @Test
    fun rewardDialogsPayAfterTheAdAndDirectly() {
        // 300 points show as +0.03, which is consistent with dividing by 10000 and cutting to two
        // places.
        call("showRewardDialog", TurnRewardPreData.Data(5, 300, 600.0))
        val dialog = ShadowDialog.getLatestDialog() as TurnRewardDialog
        assertEquals("+0.03", dialog.findViewById<TextView>(R.id.tv_money).text.toString())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40)) // past the interstitial interval
        // Tapping the video button closes the dialog and emits only a refresh.
        dialog.findViewById<View>(R.id.btn_video).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("refresh"), events)
        call("showDoubleRewardDialog", 300)
        val double = ShadowDialog.getLatestDialog() as TurnRewardDoubleDialog
        assertEquals("+0.03", double.findViewById<TextView>(R.id.tv_money).text.toString())
        // A one-second circle is set before closing, and within half a second the close must
        // produce both the point300 step and some progress.
        DramaConfig.setSecondsPerCircle(1)
        double.findViewById<View>(R.id.btn_close).performClick()
        idle(500)
        assertFalse(double.isShowing)
        assertEquals(listOf("refresh", "point300"), events)
        assertTrue(progress.isNotEmpty())
    }

    @Test
    fun serverAnswerStopsAtTheHiddenKeys() {
        // The request runs off the main thread, so each round both sleeps for real and idles the
        // looper to deliver any result.
        controller.resetPopups() // no server: nothing is shown
        for (i in 0 until 20) { idle(); Thread.sleep(50) }
        assertFalse(ShadowDialog.getLatestDialog() is TurnRewardDialog)
        // Port 0 picks any free port, and every path answers status 200 with the same small JSON
        // body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex -> val b = "{\"\":200}".toByteArray(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
        server.start()
        // Points the request client at the local server; the finally block clears this so later
        // tests see no server.
        System.setProperty("relax.net.baseUrl", "http://127.0.0.1:${server.address.port}/")
        try {
            controller.resetPopups()
            // Polls up to fifty times, a tenth of a second apart, and keeps the first exception
            // thrown while the looper delivers the answer; the result is null if none comes.
            val e = (0 until 50).firstNotNullOfOrNull { Thread.sleep(100); runCatching { idle() }.exceptionOrNull() }
            assertTrue(e is com.google.gson.JsonSyntaxException)
            // The first stack frame in this package pins the exact place where parsing of the
            // answer stops.
            val at = e!!.stackTrace.first { it.className.startsWith("unnamed") }
            assertEquals("DramaTurnController.kt:175", "${at.fileName}:${at.lineNumber}")
        } finally {
            System.clearProperty("relax.net.baseUrl"); server.stop(0)
        }
    }
}

/** Objects outlive a test while the fake clock restarts: put back the turn and the last click and ad times. */
internal fun resetStatics() {
    DramaConfig.setCirclePerRound(0); DramaConfig.setCurrentCircle(0); DramaConfig.setSecondsPerCircle(0)
    // Both fields are private statics, so reflection writes them: -1000 for the last click and 0
    // for the last ad.
    ClickGuard::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -1000L)
    AdLoader::class.java.getDeclaredField("lastAdShowTime").apply { isAccessible = true }.setLong(null, 0L)
}
