/*
 * Creates ForegroundService under Robolectric with ad counts stored in DramaPrefs and checks the
 * foreground notification it posts. With 5 needed and 2 done, the big custom layout shows "3". A
 * later start command after the count changes posts a new notification under the same id, 1111.
 * Destroying the service stops foreground mode.
 */
package com.obraren.game.commongamenew.drama.service

import android.widget.FrameLayout
import android.widget.TextView
import com.obraren.game.commongamenew.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.DramaPrefs

@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {

    // foreground notification on create and start, stopped on destroy.
    @Test
    fun foregroundNotification() {
        DramaPrefs.setNeedAdcount(5)
        DramaPrefs.setCurrentAdcount(2)
        // create() runs only onCreate, so startForeground must already have been called by this
        // point.
        val controller = Robolectric.buildService(ForegroundService::class.java).create()
        val shadow = shadowOf(controller.get())
        assertEquals(1111, shadow.lastForegroundNotificationId)
        val n = shadow.lastForegroundNotification
        assertEquals(R.layout.custom_notification_big, n.contentView.layoutId)
        // RemoteViews.apply inflates the notification layout into a real view so its text can be
        // read.
        val view = n.contentView.apply(controller.get(), FrameLayout(controller.get()))
        assertEquals("3", view.findViewById<TextView>(R.id.notification_content).text.toString())
        DramaPrefs.setCurrentAdcount(5)
        controller.startCommand(0, 1)
        // The identity check shows a new Notification object was built after the count changed.
        assertTrue(shadow.lastForegroundNotification !== n)
        assertEquals(1111, shadow.lastForegroundNotificationId)
        controller.destroy()
        assertTrue(shadow.isForegroundStopped)
    }
}
