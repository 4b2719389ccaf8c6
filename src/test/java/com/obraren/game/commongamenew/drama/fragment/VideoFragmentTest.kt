/*
 * Drives VideoFragment against a local HTTP server and stored DramaConfig values. The test sets
 * the turn values, attaches and un-hides the fragment, then advances the main looper until
 * something throws. It checks the player child fragment, the "1/3" progress text, the hidden
 * receive button and the cleared guide flag. It also checks that exactly one request was made and
 * that the run stopped with a JsonSyntaxException at a pinned frame in DramaTurnController.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.dp.PlayerFragment
import com.google.gson.JsonSyntaxException
import com.obraren.game.commongamenew.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.DramaConfig
import unnamed.DramaPrefs
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest {

    /**
     * DramaConfig values are static, so all three are zeroed after each test to keep them out of
     * later tests.
     */
    @After
    fun clear() {
        DramaConfig.setCurrentCircle(0)
        DramaConfig.setCirclePerRound(0)
        DramaConfig.setSecondsPerCircle(0)
    }

    @Test
    fun drawFeedPlaysStartsTheTurnAndStopsAtTheHiddenTurnAnswer() {
        val requests = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Each request is counted and answered with status 200 and a fixed body; a length of 0
        // makes HttpServer send the body chunked.
        server.createContext("/") { requests.incrementAndGet(); it.sendResponseHeaders(200, 0); it.responseBody.use { b -> b.write("{\"\":200}".toByteArray()) } }
        server.start()
        // Port 0 above lets the OS choose a free port, which is read back here so the app's
        // network calls reach this server.
        System.setProperty("relax.net.baseUrl", "http://127.0.0.1:${server.address.port}/")
        try {
            // With current circle 1 and 3 circles per round, the progress view later reads "1/3".
            DramaConfig.setCurrentCircle(1)
            DramaConfig.setCirclePerRound(3)
            DramaConfig.setSecondsPerCircle(1)
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val fragment = VideoFragment(true)
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            // Adding the fragment does not call onHiddenChanged, so it is called by hand to start
            // the turn.
            fragment.onHiddenChanged(false)
            var stop: Throwable? = null
            // Runs up to 100 rounds: each advances the paused main looper by 200 ms, then sleeps
            // 100 ms of real time so the reply from the server thread can arrive; the loop stops
            // at the first throw.
            for (i in 0 until 100) {
                stop = runCatching { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }.exceptionOrNull()
                if (stop != null) break else Thread.sleep(100)
            }
            val view = fragment.requireView()
            assertTrue(fragment.childFragmentManager.findFragmentById(R.id.fragment_container) is PlayerFragment)
            assertEquals("1/3", view.findViewById<TextView>(R.id.tv_progress).text)
            assertEquals(View.GONE, view.findViewById<View>(R.id.btn_receive).visibility)
            assertFalse(DramaPrefs.getNewUserTurnGuide())
            assertEquals(1, requests.get())
            assertTrue(stop is JsonSyntaxException)
            // Takes the first frame from the app's own packages, skipping library frames above it
            // in the Gson stack.
            val frame = stop!!.stackTrace.first { it.className.startsWith("unnamed") || it.className.startsWith("com.obraren") }
            assertEquals("DramaTurnController.kt:150", "${frame.fileName}:${frame.lineNumber}")
        } finally {
            // Runs even when an assertion fails, so the property and the server never leak into
            // other tests.
            System.clearProperty("relax.net.baseUrl")
            server.stop(0)
        }
    }
}
