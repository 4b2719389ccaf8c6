/*
 * Posts notifications through NotificationHelper into Robolectric's NotificationManager and
 * inspects them by id. The checks cover title and text extras, flags, the target of the content
 * intent and, for custom layouts, the text inflated from the remote views. DramaPrefs values
 * decide which entry notification is built and what it shows, so each test sets them before
 * posting.
 */
package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.obraren.game.commongamenew.activity.MainActivity
import com.obraren.game.commongamenew.drama.data.DramaBean
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val nm = shadowOf(context.getSystemService(NotificationManager::class.java))

    /**
     * Inflates the notification's RemoteViews into a fresh FrameLayout and reads the text of one
     * TextView.
     */
    private fun text(n: Notification, id: Int) =
        n.contentView.apply(context, FrameLayout(context)).findViewById<TextView>(id).text.toString()

    // the default notification opens MainActivity with its title and text.
    @Test
    fun defaultNotificationOpensMain() {
        NotificationHelper.showNotification(context, "T", "C")
        val n = nm.getNotification(10000)
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("C", n.extras.getString(Notification.EXTRA_TEXT))
        // The content intent targets MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component?.className)
    }

    // entry notification is the custom one first, with the ads still needed.
    @Test
    fun entryNotificationIsCustomWithAdsLeft() {
        // Three ads needed with one already seen leaves 3 - 1 = 2, which is shown in the layout
        // and also carried as a string extra of the intent.
        DramaPrefs.setNeedAdcount(3)
        DramaPrefs.setCurrentAdcount(1)
        NotificationHelper.showEntryNotification(context, "x")
        val n = nm.getNotification(1111)
        // The entry notification is marked ongoing.
        assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags and Notification.FLAG_ONGOING_EVENT)
        assertEquals("2", text(n, com.csjsb.smooth.R.id.notification_content))
        assertEquals("2", shadowOf(n.contentIntent).savedIntent.getStringExtra(""))
    }

    // later the entry notification shows the recent drama once its cover loads.
    @Test
    fun entryNotificationShowsRecentDrama() {
        val cover = File.createTempFile("cover", ".png")
        // An 8 by 8 PNG written to a temp file serves as the cover path.
        cover.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        DramaPrefs.setDramaRecently(DramaBean().apply { id = 7; title = "Drama"; coverImage = cover.path })
        // With the notification-show flag on, the entry notification shows the recent drama.
        DramaPrefs.setNotificationShow(true)
        NotificationHelper.showEntryNotification(context, "x")
        // The cover loads off the main thread, so the test polls until the notification is posted.
        repeat(100) { if (nm.getNotification(1111) == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        val n = nm.getNotification(1111)
        assertNotNull(n)
        assertEquals("Drama", text(n, com.kwad.sdk.R.id.title))
        // The content intent carries the drama bean itself, with id 7.
        assertEquals(7L, (shadowOf(n.contentIntent).savedIntent.getSerializableExtra("") as DramaBean).id)
    }
}
