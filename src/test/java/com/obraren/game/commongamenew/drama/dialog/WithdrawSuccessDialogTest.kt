/*
 * Tests the withdraw success dialog for a 15000-point item: a 3 s loading phase, then a withdraw
 * request for a WeChat-bound user or a bind attempt for an unbound one. loaded builds and shows
 * the dialog, advances 3100 ms and returns whatever the looper threw. tearDown stops the shared
 * answer server.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.FeatureConfig
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WithdrawSuccessDialogTest {

    @After
    fun tearDown() = stopAnswering()
    /**
     * Both 15000 points and amount 1.5 should show as 1.50.
     */
    private val item = WithdrawItem(id = 7, type = 2, point = 15000, cashOutPoint = 15000, amount = "1.5")

    private fun loaded(onCancel: Runnable? = null): Pair<WithdrawSuccessDialog, Throwable?> {
        val dialog = WithdrawSuccessDialog(hostActivity(), item).apply { setDialogListener(null, onCancel); show() }
        // 3100 ms passes the loading phase, and a throw from what follows is returned instead of
        // failing the test.
        return dialog to runCatching { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100)) }.exceptionOrNull()
    }

    @Test
    fun boundUserWithdrawsAfterLoadingAndAFailedAnswerCloses() {
        // The closed port makes the withdraw request fail.
        answerWith(null)
        FeatureConfig.setWechatBound(true)
        var cancelled = false
        val (dialog, _) = loaded { cancelled = true }
        assertEquals("1.50", dialog.findViewById<TextView>(R.id.tv_money).text.toString())
        assertEquals("1.50", dialog.findViewById<TextView>(R.id.notify_content).text.toString())
        // Pumps the looper until the failure reaches the cancel task.
        idleMain { cancelled }
        assertTrue(cancelled && !dialog.isShowing)
        // After a failed answer the receive button stays GONE.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_receive).visibility)
    }

    @Test
    fun answerStopsAtHiddenKeyAndUnboundUserIsAskedToBind() {
        answerWith("""{"":200}""")
        FeatureConfig.setWechatBound(true)
        loaded()
        // The bound user's request gets the answer and stops at its parsing line.
        assertEquals("WithdrawSuccessDialog.kt:117", stopLine(idleMain()))
        FeatureConfig.setWechatBound(false)
        // Channel 100 without WeChat installed: the bind attempt shows one toast and leaves the
        // dialog open.
        hostChannel("100")
        val (dialog, stop) = loaded()
        hostChannel(null)
        assertEquals(null, stop)
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(dialog.isShowing)
        // With no channel, the sign-in dialog is reached and throws at its line, and the user
        // stays unbound.
        assertEquals("WechatLoginDialog.kt:27", stopLine(loaded().second))
        assertFalse(FeatureConfig.isWechatBound())
        val closed = WithdrawSuccessDialog(hostActivity(), item).apply { show() }
        closed.dismiss() // while loading: no sign-in follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        // No dialog followed the dismissal, so the closed dialog is still the latest.
        assertTrue(ShadowDialog.getLatestDialog() === closed)
    }
}
