/*
 * Holds helpers shared by the dialog and fragment tests, and tests the withdraw dialog. answerWith
 * points the network base URL at a local HttpServer or a closed port, and idleMain pumps the main
 * looper while answers arrive on other threads. stopLine reduces a throwable to the app's first
 * file:line, and hostChannel installs a proxy host listener. Server and base URL are process-wide,
 * so tearDown stops them after each test.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.model.WithdrawViewModel
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.FeatureConfig
import unnamed.HostBridge
import unnamed.WithdrawHelper
import java.lang.reflect.Proxy
import java.net.InetSocketAddress

/**
 * One server for the whole process: answerWith replaces it and stopAnswering clears it.
 */
private var server: HttpServer? = null

/** Points RequestNetData at a local server answering [body], or at a closed port when [body] is null. */
fun answerWith(body: String?) {
    // Stopping first means at most one server runs and the base URL is never left stale.
    stopAnswering()
    // Port 1 on localhost normally refuses connections, so requests fail fast. let {} turns the
    // result into Unit so the early return fits.
    if (body == null) return System.setProperty("relax.net.baseUrl", "http://127.0.0.1:1/").let {}
    // Port 0 lets the system pick a free port, which is read back from address.port.
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Reads the request body fully, then answers every path with the same 200 body and its
        // exact length.
        createContext("/") { ex -> ex.requestBody.readBytes(); val b = body.toByteArray(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
        start()
        // The property is set after start(), so no request is sent before the server listens.
        System.setProperty("relax.net.baseUrl", "http://127.0.0.1:${address.port}/")
    }
}

fun stopAnswering() {
    server?.stop(0)
    server = null
    System.clearProperty("relax.net.baseUrl")
}

/** Idles the main looper until [done] or the answer's callback throws; returns what it threw. */
fun idleMain(done: () -> Boolean = { false }): Throwable? {
    // 150 rounds with 20 ms sleeps give answers about three seconds to arrive.
    repeat(150) {
        // A callback that throws during idle is returned instead of failing the test, so callers
        // can check where it stopped.
        runCatching { shadowOf(Looper.getMainLooper()).idle() }.exceptionOrNull()?.let { return it }
        if (done()) return null
        Thread.sleep(20)
    }
    // Returns null when nothing threw and done never became true.
    return null
}

/** file:line of the first frame of the app's own code. */
fun stopLine(e: Throwable?): String = e!!.stackTrace.first { it.className.startsWith("com.obraren") || it.className.startsWith("unnamed") }
    .let { "${it.fileName}:${it.lineNumber}" }

/** Sets the channel the host reports (the value the WeChat flows compare with 100); null: no host. */
fun hostChannel(name: String?) = HostBridge.setListener(name?.let {
    // The proxy answers every HostListener method with the given string; a null name passes null
    // to setListener.
    Proxy.newProxyInstance(HostBridge::class.java.classLoader, arrayOf(HostBridge.HostListener::class.java)) { _, _, _ -> it } as HostBridge.HostListener
})

/**
 * Builds and resumes a fresh AppCompatActivity on each call.
 */
fun hostActivity(): Activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

@RunWith(RobolectricTestRunner::class)
class WithdrawDialogTest {

    @After
    fun tearDown() = stopAnswering()

    @Test
    fun helperOpensDialogWithBalanceTipsAndRecords() {
        answerWith(null)
        FeatureConfig.points = 12345
        var completed = false
        // With the closed port, the balance comes from FeatureConfig.points, so 12345 points show
        // as 1.23.
        WithdrawHelper(hostActivity(), object : WithdrawHelper.Listener { override fun onComplete() { completed = true } }).startWithdraw()
        val dialog = ShadowDialog.getLatestDialog() as WithdrawDialog
        assertTrue(dialog.isShowing)
        assertEquals("1.23", dialog.findViewById<TextView>(R.id.tv_money_remain).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_close).visibility)
        // Lets the failing request finish before any clicks.
        idleMain()
        dialog.findViewById<View>(R.id.btn_withdraw).performClick()
        // The withdraw click opens no new dialog here.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        dialog.findViewById<View>(R.id.wenhao).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is MyTipsDialog)
        dialog.findViewById<View>(R.id.reflection_record).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is WithDrawRecordsDialog)
        dialog.findViewById<View>(R.id.btn_close).performClick()
        // Closing with the button does not call onComplete.
        assertTrue(!dialog.isShowing && !completed)
    }

    @Test
    fun newUserDialogShowsCloseAfterTenSeconds() {
        answerWith(null)
        // Passing true selects the new-user mode: the finger is shown and close stays hidden for
        // 10 s.
        val dialog = WithdrawDialog(hostActivity(), true).apply { show() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_finger).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_close).visibility)
        // 11 s passes the 10 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_close).visibility)
    }

    @Test
    fun answersStopWhereTheHiddenKeyIsParsed() {
        // Every request gets this body, and each flow is expected to stop at its own parsing line.
        answerWith("""{"":200}""")
        val activity = hostActivity()
        val dialog = WithdrawDialog(activity).apply { show() }
        assertEquals("WithdrawDialog.kt:186", stopLine(idleMain()))
        dialog.findViewById<View>(R.id.wenhao).performClick()
        assertEquals("MyTipsDialog.kt:32", stopLine(idleMain()))
        dialog.findViewById<View>(R.id.reflection_record).performClick()
        assertEquals("WithDrawRecordsDialog.kt:45", stopLine(idleMain()))
        // The view model is called directly, outside any dialog.
        WithdrawViewModel().getWithdrawData()
        assertEquals("WithdrawViewModel.kt:26", stopLine(idleMain()))
    }
}
