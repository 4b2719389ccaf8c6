/*
 * Drives SplashActivity under Robolectric's paused main looper. After setup and one idle, the
 * splash holds a single ad view in ad_container. Then either virtual time passing
 * DramaPrefs.getSplashTimeOut() or a direct closeSplash() call must finish the activity and leave
 * the container empty.
 */
package com.obraren.game.commongamenew.activity

import android.os.Looper
import android.view.ViewGroup
import com.obraren.game.commongamenew.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.DramaPrefs
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    // the splash ad fills ad_container; the timeout closes the splash.
    @Test
    fun closesOnTimeout() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val container = splash.findViewById<ViewGroup>(R.id.ad_container)
        assertEquals(1, container.childCount)
        assertFalse(splash.isFinishing)
        // Idling to 100 ms short of the timeout, and then 200 ms more, brackets the deadline. A
        // close that fires too early fails the first isFinishing check, and one that misses the
        // timeout fails the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DramaPrefs.getSplashTimeOut() - 100))
        assertFalse(splash.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(splash.isFinishing)
        assertEquals(0, container.childCount)
    }

    // ad close/failure (closeSplash) ends the splash before the timeout.
    @Test
    fun adCloseFinishesSplash() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // This idle lets the ad view be added first, so an empty container afterwards shows that
        // closeSplash removed it, not that it never arrived.
        shadowOf(Looper.getMainLooper()).idle()
        controller.get().closeSplash()
        assertTrue(controller.get().isFinishing)
        assertEquals(0, controller.get().findViewById<ViewGroup>(R.id.ad_container).childCount)
    }
}
