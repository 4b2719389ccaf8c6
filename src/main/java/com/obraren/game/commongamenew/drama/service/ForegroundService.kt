/*
 * Runs the app as a foreground service whose ongoing notification reports progress toward an
 * ad-count target kept in DramaPrefs. onCreate first shows a separate custom notification through
 * NotificationHelper, then goes foreground; onStartCommand repeats the foreground step, so every
 * start rebuilds the notification from the current counts. startForegroundNotification creates the
 * channel before posting notification 1111. buildNotification picks a layout by API level and
 * chooses one of two texts depending on whether the target is reached. It also puts matching
 * extras on the MainActivity intent and reports the shown text to DramaTracker with a timestamp.
 */
package com.obraren.game.commongamenew.drama.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.relax.game.utils.util.DateTimeUtil
import com.obraren.game.commongamenew.GameApplication
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.activity.MainActivity
import unnamed.DramaPrefs
import unnamed.DramaTracker
import unnamed.EventLogger
import unnamed.NotificationHelper

class ForegroundService : Service() {

    companion object {
        /**
         * Tag shared by the lifecycle log calls below.
         */
        private val tag = StringDecoder.decode("")
    }

    /**
     * Returning null means a bind gets no binder, so the service only works as a started service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        EventLogger.log(tag, StringDecoder.decode(""))
        return null
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun onCreate() {
        super.onCreate()
        // This notification is separate from the foreground one; it is shown with the application
        // instance and an empty string.
        NotificationHelper.showCustomNotification(GameApplication.getInstance(),"")
        // Going foreground in onCreate meets the platform rule that a service started with
        // startForegroundService must call startForeground promptly.
        startForegroundNotification()
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopForeground(true) also removes the ongoing notification, so it does not outlive the
        // service.
        EventLogger.log(tag, StringDecoder.decode(""))
        // 停止前台服务
        stopForeground(true)
    }

    override fun onRebind(intent: Intent?) {
        super.onRebind(intent)
    }

    /**
     * Each start command re-reads the counts, so the remaining number shown refreshes. The result
     * is the default start mode from Service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 重新启动前台服务
        startForegroundNotification()
        EventLogger.logMessage(StringDecoder.decode(""), StringDecoder.decode(""))
        return  super.onStartCommand(intent, flags, startId)
    }

    /**
     * The superclass returns false, so the system does not call onRebind below.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        EventLogger.log(tag, StringDecoder.decode(""))
        return super.onUnbind(intent)
    }

    // 启动前台服务通知
    @SuppressLint("ServiceCast")
    private fun startForegroundNotification() {
        // On Android 8.0 and above the channel must exist before startForeground posts to it;
        // re-creating an existing channel does not reset settings the user changed.
        createNotificationChannel()
        // The fixed id 1111 makes later calls replace the same notification instead of adding new
        // ones.
        startForeground(1111, buildNotification())
    }

    // 创建通知渠道（适用于 Android 8.0 及以上）
    private fun createNotificationChannel() {
        val notificationManager = NotificationManagerCompat.from(GameApplication.getInstance())
        // Below Android 8.0 no channel is created, and the channel id given to the builder is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = StringDecoder.decode("")
            val channelName = StringDecoder.decode("")
            val importance = NotificationManager.IMPORTANCE_HIGH

            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = StringDecoder.decode("")
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(false)
            // A single zero entry gives a pattern with no vibration, matching
            // enableVibration(false).
            channel.vibrationPattern = longArrayOf(0)

            notificationManager.createNotificationChannel(channel)
        }
    }

    // 构建通知
    @SuppressLint("WrongViewCast")
    private fun buildNotification(): Notification {

        // The target counts as reached when current >= needed: current 5, need 5 gives true;
        // current 3, need 5 gives false and shows 2 remaining.
        var adTargetReached = false
        if(DramaPrefs.getCurrentAdcount() >= DramaPrefs.getNeedAdcount()){
            adTargetReached = true
        }

        val builder = NotificationCompat.Builder(applicationContext, StringDecoder.decode(""))
        builder .setSmallIcon(R.mipmap.ic_launcher)
        val contentView: RemoteViews
        // Android 9 and above use the big layout and older versions the small one; both are
        // addressed through notification_content.
        contentView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            RemoteViews(packageName, R.layout.custom_notification_big)
        }else{
            RemoteViews(packageName, R.layout.custom_notification_small)
        }
        // Tapping opens MainActivity with extras that describe the same state the notification
        // text shows.
        val intent = Intent(this, MainActivity::class.java)
        if(adTargetReached){
            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
            contentView.setTextViewText(R.id.notification_content,StringDecoder.decode(""))

            intent.putExtra(StringDecoder.decode(""),
                StringDecoder.decode("")
            )
            DramaTracker.trackStatusContent(StringDecoder.decode(""),
                StringDecoder.decode(""),
                DateTimeUtil.formatTime(
                    System.currentTimeMillis(),
                    DateTimeUtil.FormatTimeType.HHmmss_en
                )
            )
            builder.setCustomContentView(contentView)
        }else{
            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
            // The remaining count is need minus current, read from prefs again each time; need 10
            // and current 7 embed 3 between the two decoded pieces.
            contentView.setTextViewText(R.id.notification_content,"" + StringDecoder.decode("") + 
                (DramaPrefs.getNeedAdcount() - DramaPrefs.getCurrentAdcount())
                + StringDecoder.decode(""))

            intent.putExtra(StringDecoder.decode(""),
                "" + StringDecoder.decode("") + 
                    (DramaPrefs.getNeedAdcount() - DramaPrefs.getCurrentAdcount())
                    + StringDecoder.decode("")
            )
            DramaTracker.trackStatusContent(StringDecoder.decode(""),
                "" + StringDecoder.decode("") + 
                    (DramaPrefs.getNeedAdcount() - DramaPrefs.getCurrentAdcount())
                    + StringDecoder.decode(""),
                DateTimeUtil.formatTime(
                    System.currentTimeMillis(),
                    DateTimeUtil.FormatTimeType.HHmmss_en
                )
            )
            builder.setCustomContentView(contentView)
        }
        // FLAG_UPDATE_CURRENT with request code 1 replaces the extras of an existing matching
        // PendingIntent, so a tap carries the latest state. FLAG_IMMUTABLE is required from
        // Android 12.
        val pendingIntent = PendingIntent.getActivity(this, 1,intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(pendingIntent)
        // Priority only applies before Android 8.0; from then on the channel's IMPORTANCE_HIGH
        // governs.
        builder.priority = NotificationCompat.PRIORITY_HIGH
        return builder.build()
    }

}
