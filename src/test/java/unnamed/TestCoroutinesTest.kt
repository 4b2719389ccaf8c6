/*
 * Checks that withTestContext fails a test only when a coroutine ends with an uncaught exception
 * that is not a cancellation. A cancelled launch still runs its body and passes, while an
 * IOException comes out as an AssertionError that names it.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.concurrent.CancellationException

@Suppress("DEPRECATION")
class TestCoroutinesTest {

    @Test
    fun failsOnlyOnUnhandledNonCancellation() {
        var ran = 0
        // join() only waits for the job and never rethrows its exception, so a failure can reach
        // the test only through withTestContext, not through runBlocking. On the JVM this
        // CancellationException is the same class coroutines use for cancellation.
        withTestContext { ctx -> runBlocking { CoroutineScope(ctx).launch { ran++; throw CancellationException() }.join() } }
        // The body ran once, and withTestContext still returned normally, because a cancellation
        // is not reported as an error.
        assertEquals(1, ran)
        val e = assertThrows(AssertionError::class.java) {
            withTestContext { ctx -> runBlocking { CoroutineScope(ctx).launch { throw IOException("boom") }.join() } }
        }
        assertTrue(e.message!!.startsWith("Coroutine encountered unhandled exceptions:") && "boom" in e.message!!)
    }
}
