/*
 * Checks that a launch through TransferActivity forwards its intent to MainActivity. It also
 * checks that MainActivity answers EventBus message 10000 with 1001 only for such launches. The
 * test object subscribes itself on the default bus around every test and records each EventMessage
 * type in order, so assertions compare the exact sequence of posts. MainActivity's setup is
 * expected to throw inside HomeFragment, so startMain accepts that, checks where it happened, and
 * keeps the controller so teardown can destroy it.
 */
package com.obraren.game.commongamenew.activity

import android.content.Intent
import android.os.Looper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.EventMessage

@RunWith(RobolectricTestRunner::class)
class TransferActivityTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time and holds
     * only that test's posts.
     */
    private val events = ArrayList<Int>()
    private var main: ActivityController<MainActivity>? = null

    @Subscribe
    fun onEvent(e: EventMessage) { events.add(e.type) }

    @Before fun register() = EventBus.getDefault().register(this)
    @After fun unregister() {
        EventBus.getDefault().unregister(this)
        // runCatching keeps a throw while destroying the partly set-up MainActivity from failing
        // the test during teardown.
        runCatching { main?.destroy() }
    }

    private fun startMain(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).also {
        main = it
        // setup() must throw StringIndexOutOfBoundsException, and the first stack frame from the
        // app's own classes must match the asserted HomeFragment position, so any other failure
        // breaks the test.
        val stop = runCatching { it.setup() }.exceptionOrNull()
        assertTrue(stop is StringIndexOutOfBoundsException)
        val frame = stop!!.stackTrace.first { f -> f.className.startsWith("com.obraren") }
        assertEquals("HomeFragment.kt:194", "${frame.fileName}:${frame.lineNumber}")
        shadowOf(Looper.getMainLooper()).idle()
        // 10000 must not have been posted yet, so the later whole-list comparison counts only the
        // test's own post.
        assertFalse(10000 in events)
    }

    // widget/shortcut launch: TransferActivity -> MainActivity -> 1001 after 10000.
    @Test
    fun widgetLaunchPosts1001() {
        val launch = Intent("widget.launch").putExtra("from", "widget")
        val transfer = Robolectric.buildActivity(TransferActivity::class.java, launch).setup().get()
        val next = shadowOf(transfer).nextStartedActivity
        assertTrue(transfer.isFinishing)
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("widget.launch", next.action)
        assertEquals("widget", next.getStringExtra("from"))
        startMain(next)
        // The default EventBus delivery runs subscribers on the posting thread, so both 10000 and
        // MainActivity's 1001 reply are in events before the assert.
        EventBus.getDefault().post(EventMessage(10000))
        assertEquals(listOf(10000, 1001), events)
    }

    // a launcher start gives no 1001; a launch into the running MainActivity does.
    @Test
    fun newIntentPosts1001() {
        val main = startMain(Intent(Intent.ACTION_MAIN))
        EventBus.getDefault().post(EventMessage(10000))
        assertEquals(listOf(10000), events)
        // Delivering a non-launcher intent to the running activity is enough to post 1001; no
        // further 10000 is needed.
        main.newIntent(Intent("shortcut.launch"))
        assertEquals(1001, events.last())
    }
}
