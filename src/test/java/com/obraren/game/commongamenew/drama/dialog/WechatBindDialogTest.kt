/*
 * Walks the login button of the WeChat bind dialog through three host states: no channel, channel
 * 100 without WeChat, and channel 100 with WeChat installed. It then cancels and checks that the
 * cancel task ran and the dialog closed.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.view.View
import com.obraren.game.commongamenew.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.installWechat

@RunWith(RobolectricTestRunner::class)
class WechatBindDialogTest {

    @Test
    fun bindAsksFirstBelowChannel100ThenFailsWithoutWechatAndCancels() {
        val activity = hostActivity()
        var cancelled = false
        val dialog = WechatBindDialog(activity).apply { setDialogListener({ cancelled = false }, { cancelled = true }); show() }
        val login = dialog.findViewById<View>(R.id.btn_login)
        // With no host listener set, the click goes on to the sign-in dialog, which throws at
        // WechatLoginDialog.kt:27.
        assertEquals("WechatLoginDialog.kt:27", stopLine(runCatching { login.performClick() }.exceptionOrNull()))
        hostChannel("100")
        // Channel 100 skips that step, and without WeChat installed the click shows one toast.
        login.performClick()
        assertEquals(1, ShadowToast.shownToastCount())
        installWechat(activity)
        // With WeChat installed, the click shows a second toast and the dialog stays open.
        login.performClick()
        // Resetting the channel keeps the proxy host listener from reaching later tests.
        hostChannel(null)
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(cancelled)
        assertFalse(dialog.isShowing)
    }
}
