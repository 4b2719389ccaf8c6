/*
 * Checks ShortcutHelper on a Robolectric AppCompatActivity. Shortcut creation is followed only to
 * the place where it throws. requestInstallPermission is checked without the install-packages
 * permission and then with it.
 */
package unnamed

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ShortcutHelperTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    // createShortcut stops at the hidden service name (getSystemService("") is null).
    @Test
    fun createShortcutStops() {
        val icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val e = runCatching { ShortcutHelper.createShortcut(activity, "name", icon, Intent()) }.exceptionOrNull()
        assertTrue(e is NullPointerException)
        val frame = e!!.stackTrace.first { it.className.startsWith("unnamed") }
        // The first stack frame in this package fixes where creation stops.
        assertEquals("ShortcutHelper.kt:80", "${frame.fileName}:${frame.lineNumber}")
    }

    // without install permission a dialog opens this package's settings.
    @Test
    fun installPermissionDialog() {
        ShortcutHelper.requestInstallPermission(activity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The positive button starts an activity for result with request code 1, whose data is
        // this package's name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, started.requestCode)
        assertEquals(activity.packageName, started.intent.data.toString())
        // Once installs may be requested, no new dialog is built, so the latest dialog is still
        // the first one.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        ShortcutHelper.requestInstallPermission(activity)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === dialog)
    }
}
