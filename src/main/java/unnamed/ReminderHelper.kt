/*
 * Shows a notification for a key and stores the time under that key in MMKV, which isReminderDue
 * reads to allow one reminder a day. Each key gets its own channel and notification id.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obraren.game.commongamenew.R
import com.relax.game.utils.util.DateTimeUtil
import com.relax.game.utils.util.MmkvUtil

/**
 * 提醒通知: 以 key 记下发出的时间, 同一 key 一天提醒一次
 */
object ReminderHelper {
    /**
     * A key that was never shown reads 0L; the reminder is due unless DateTimeUtil.isToday accepts
     * the stored time.
     */
    fun isReminderDue(context: Context, key: String): Boolean =
        !DateTimeUtil.isToday(MmkvUtil.getMmkv(context).getLong(key, 0L))

    fun showReminder(context: Context, key: String, title: String, icon: Bitmap, intent: Intent, content: String) {
        // The package name plus key makes one channel per key, and the title is used as the
        // channel's name.
        val channelId = context.packageName + key
        // Channels exist only from Android 8.0 (API 26); earlier versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT)
            NotificationManagerCompat.from(context).createNotificationChannel(channel)
        }
        // FLAG_IMMUTABLE is required from Android 12. The request code is always 2, so intents
        // equal under filterEquals share one PendingIntent, and FLAG_UPDATE_CURRENT gives it the
        // latest extras.
        val pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(icon)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // The id comes from the channel id, so a new reminder for the same key replaces the one
        // still shown.
        NotificationManagerCompat.from(context).notify(channelId.hashCode(), notification)
        // The time is stored only after notify returns, so a failure before this point leaves the
        // reminder due.
        MmkvUtil.getMmkv(context).putLong(key, System.currentTimeMillis())
    }
}
