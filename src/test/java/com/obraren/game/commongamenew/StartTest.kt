/*
 * Starts MainActivity under Robolectric with a launcher intent, then prints the application class,
 * the activity and service started next, and the visible view tree. It then checks that the splash
 * activity and the foreground service were started. A crash during setup is caught and printed
 * with its first app frame, so the screen and the started components are still reported before the
 * asserts decide the result.
 */
package com.obraren.game.commongamenew

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obraren.game.commongamenew.activity.MainActivity
import com.obraren.game.commongamenew.activity.SplashActivity
import com.obraren.game.commongamenew.drama.service.ForegroundService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app from its launcher, as `mvn -B test -Dtest=StartTest` does, and prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherStartsTheApp() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        // setup runs create, start, resume and visible; catching the exception here keeps a crash
        // from hiding what was started before it.
        val stop = runCatching { controller.setup() }.exceptionOrNull()
        // Runs the tasks posted to the main looper, so starts posted from lifecycle callbacks are
        // recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        println("Application: " + activity.application.javaClass.name)
        println("Started: " + activity.javaClass.name)
        // Takes the first activity started from this one, or null when none was.
        val next = shadowOf(activity).nextStartedActivity
        println("Started over it: " + next?.component?.className)
        val service = shadowOf(activity.application).nextStartedService
        println("Service started: " + service?.component?.className)
        println("Screen:")
        printViews(activity.window.decorView, "  ")
        // The first frame in the app's own package shows where setup stopped.
        val line = stop?.stackTrace?.firstOrNull { it.className.startsWith("com.obraren") }
        if (stop != null) println("Stops at $line: $stop")
        assertEquals(SplashActivity::class.java.name, next?.component?.className)
        assertEquals(ForegroundService::class.java.name, service?.component?.className)
    }

    private fun printViews(view: View, indent: String) {
        // A hidden or gone view is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        // Only ids with a nonzero top byte are looked up. A resource id such as 0x7f0a0001 prints
        // its name, a generated id below 0x01000000 is skipped, and View.NO_ID (-1) shifts to 255
        // but fails the lookup, so it prints no id.
        val id = if (view.id ushr 24 != 0) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        println(indent + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
