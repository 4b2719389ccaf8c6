/*
 * Posts notifications that open MainActivity and records each post through
 * DramaTracker.trackStatusContent with the current time formatted by DateTimeUtil.
 * showNotification posts a plain title and text notification. showEntryNotification picks between
 * two ongoing custom-layout notifications according to DramaPrefs.getNotificationShow().
 * showCustomNotification's text depends on how far DramaPrefs' ad count is from its target, and
 * showDramaNotification shows the most recent DramaBean with a rounded cover loaded through Glide.
 * On Android O and above, each path registers its channel before calling notify, and the two
 * ongoing notifications share one notification id, so posting either replaces the other.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.relax.game.utils.util.DateTimeUtil
import com.xm.ark.R
import com.obraren.game.commongamenew.GameApplication
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.activity.MainActivity
import com.obraren.game.commongamenew.drama.data.DramaBean
import kotlin.random.Random

/**
 * 通知优化
 */
object NotificationHelper {
    /**
     * Posts under notification id 10000 with request code 0, so it never collides with the ongoing
     * notifications, which use 1111 and 1. A repeat call replaces the previous plain notification.
     */
    fun showNotification(context: Context, title: String, content: String) {
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra(StringDecoder.decode(""), extraKey)
            putExtra(StringDecoder.decode(""), title)
            putExtra(StringDecoder.decode(""), content)
        }
        // FLAG_UPDATE_CURRENT makes a later call reuse this PendingIntent and overwrite its extras
        // with the newest title and content. FLAG_IMMUTABLE stops the receiver from altering them.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The channel id is derived from the package name, so the builder and the channel created
        // below refer to the same id.
        val channelId = context.packageName + StringDecoder.decode("")
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        val notificationManager = NotificationManagerCompat.from(context)
        // Channels exist only from API 26 (O). The channel must be registered before notify runs,
        // or the notification is not shown on those versions. Re-registering an existing id on
        // each call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                StringDecoder.decode(""),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = StringDecoder.decode("")
            //注册管道
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(10000, notification)
        // Logging and tracking run after notify, so a failure in them cannot stop the notification
        // from being posted.
        EventLogger.log(StringDecoder.decode(
            ""
        ), StringDecoder.decode(""))
        val currentTime = System.currentTimeMillis()
        val timeString =
            DateTimeUtil.formatTime(currentTime, DateTimeUtil.FormatTimeType.HHmmss_en)
        DramaTracker.trackStatusContent(
            StringDecoder.decode(""),
            "${title}+${content}", timeString
        )
    }

    /**
     * Returns a new ARGB_8888 copy of the bitmap with its corners rounded by radius pixels. The
     * output starts fully transparent, so the clipped-away corners stay transparent. For example,
     * a 300×400 cover with radius 36 keeps its full size and loses a 36-pixel arc at each corner.
     */
    private fun roundBitmap(bitmap: Bitmap, radius: Float): Bitmap {
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()

        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val left = 0
        val top = 0
        val right = bitmapWidth
        val bottom = bitmapHeight
        // src and dst both cover the whole bitmap, so drawBitmap copies it one-to-one without
        // scaling.
        val src = Rect(left, top, right, bottom)
        val dst = Rect(left, top, bitmapWidth, bitmapHeight)
        val rectF = RectF(0f, 0f, w, h)

        val path = Path()
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW)
        // The clip must be set before drawBitmap. Only pixels inside the rounded rectangle are
        // then written.
        canvas.clipPath(path)

        canvas.drawBitmap(bitmap, src, dst, null)
        return output
    }

    /**
     * 显示自定义通知
     */
    fun showCustomNotification(context: Context, type: String) {
        // The manager is built from the application context, while the builder and RemoteViews use
        // the caller's context.
        val notificationManager =
            NotificationManagerCompat.from(GameApplication.appContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = StringDecoder.decode("")
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            notificationManager.createNotificationChannel(channel)
        }
        // adShow becomes true once the current count reaches or passes the needed count. For
        // example, need 5 and current 5 gives true, while need 5 and current 3 takes the else
        // branch with a remaining count of 2.
        var adShow = false
        // 判断广告是否达到次数。
        if (DramaPrefs.getCurrentAdcount() >= DramaPrefs.getNeedAdcount()) {
            adShow = true
        }
        val builder = NotificationCompat.Builder(
            context,
            StringDecoder.decode("")
        )
        builder.setSmallIcon(R.mipmap.ic_launcher)
        // API 28 (P) and above get the big layout and older versions get the small one. Both must
        // contain notification_content, because both branches below set text on that id.
        val expandedView =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                RemoteViews(
                    context.packageName,
                    com.csjsb.smooth.R.layout.custom_notification_big
                )
            } else {
                RemoteViews(
                    context.packageName,
                    com.csjsb.smooth.R.layout.custom_notification_small
                )
            }
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra(StringDecoder.decode(""), type)
        // profit is assigned in both branches and then passed to trackStatusContent as the tracked
        // content. The remaining count (need minus current) is recomputed from DramaPrefs each
        // time it is embedded.
        val profit: String
        if (adShow) {
            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
            // 处理广告显示时的内容
            profit = StringDecoder.decode("")
            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
            expandedView.setTextViewText(
                com.csjsb.smooth.R.id.notification_content,
                StringDecoder.decode("")
            )
            builder.setCustomContentView(expandedView)
        } else {
            // 处理广告未达到次数时的内容
            profit =
                StringDecoder.decode("") + (DramaPrefs.getNeedAdcount() - DramaPrefs.getCurrentAdcount()) + StringDecoder.decode("")
            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
            expandedView.setTextViewText(
                com.csjsb.smooth.R.id.notification_content,
                StringDecoder.decode("") + (DramaPrefs.getNeedAdcount() - DramaPrefs.getCurrentAdcount()) + StringDecoder.decode("")
            )
            intent.putExtra(
                StringDecoder.decode(""),
                StringDecoder.decode("") +
                        (DramaPrefs.getNeedAdcount() - DramaPrefs.getCurrentAdcount()) +
                        StringDecoder.decode("")
            )
            builder.setCustomContentView(expandedView)
        }
        // Request code 1 with the same MainActivity target is also used by showDramaNotification.
        // Because extras are ignored when matching PendingIntents, FLAG_UPDATE_CURRENT makes
        // whichever path runs last overwrite the extras of the shared PendingIntent.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                1,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        builder.setContentIntent(pendingIntent)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        // Ongoing notifications cannot be swiped away. Id 1111 is shared with
        // showDramaNotification, so this post replaces a drama notification and is replaced by
        // one.
        builder.setOngoing(true)
        notificationManager.notify(
            1111,
            builder.build()
        )
        // A type equal to dramaTypeKey selects the first tracked behaviour label, and any other
        // type selects the second.
        val behaviorType =
            if (type == dramaTypeKey) StringDecoder.decode(
                ""
            ) else StringDecoder.decode("")
        val currentTime = System.currentTimeMillis()
        val timeString =
            DateTimeUtil.formatTime(
                currentTime,
                DateTimeUtil.FormatTimeType.HHmmss_en
            )
        DramaTracker.trackStatusContent(behaviorType, profit, timeString)
    }

    /**
     * Mutable state held by the singleton, so any value written here is shared by every caller in
     * the process.
     */
    var entryId = 0
    const val requestId = 123
    @JvmField
    val extraKey: String = StringDecoder.decode("")
    @JvmField
    val channelKey: String = StringDecoder.decode("")
    @JvmField
    val dramaTypeKey: String = StringDecoder.decode("")

    /**
     * 显示通知条-默认
     */
    fun showEntryNotification(context: Context, type: String) {
        // The flag is read on every call, so changing it in DramaPrefs switches which ongoing
        // notification the next call posts.
        if (DramaPrefs.getNotificationShow()) {
            showDramaNotification(context, type)
        } else {
            showCustomNotification(context, type)
        }
    }

    /**
     * 显示剧单通知
     */
    fun showDramaNotification(context: Context, type: String) {
        // The bean is read once, before the image load starts, and the Glide callback uses this
        // captured value even if the stored drama changes while loading.
        val dramaBean: DramaBean = DramaPrefs.getDramaRecently()
        val notificationManager: NotificationManagerCompat =
            NotificationManagerCompat.from(
                GameApplication.appContext
            )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = StringDecoder.decode("")
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            notificationManager.createNotificationChannel(channel)
        }
        val expandedView: RemoteViews
        val dp: Int
        // The corner radius follows the layout: 12 dp with the big layout on API 28 and above, and
        // 8 dp with the small layout below it. Both are converted to pixels before roundBitmap
        // receives them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dp = com.relax.game.utils.util.DensityUtil.dp2px(
                context,
                12
            )
            expandedView = RemoteViews(
                context.packageName,
                com.csjsb.smooth.R.layout.custom_notification_recently_big
            )
        } else {
            dp = com.relax.game.utils.util.DensityUtil.dp2px(
                context,
                8
            )
            expandedView = RemoteViews(
                context.packageName,
                com.csjsb.smooth.R.layout.custom_notification_recently_small
            )
        }
        // Building and posting happen only inside onResourceReady. If the cover fails to load, no
        // notification is posted and nothing is tracked, and a successful load posts
        // asynchronously after this method has returned.
        Glide.with(context).asBitmap().load(dramaBean.coverImage)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // dp is already in pixels here, so the radius matches the density-scaled size
                    // chosen above.
                    val round = roundBitmap(resource, dp.toFloat())
                    val builder = NotificationCompat.Builder(
                        context,
                        StringDecoder.decode("")
                    )
                    builder.setSmallIcon(R.mipmap.ic_launcher)
                    val intent = Intent(context, MainActivity::class.java)
                    intent.putExtra(StringDecoder.decode(""), type)
                    // This flag is separate from getNotificationShow, which only chose this
                    // method. Here it picks between the two layouts: one shows the episode index
                    // and one tag icon, the other a random figure and the other tag icon.
                    if (DramaPrefs.getShowNotification()) {
                        expandedView.setTextViewText(
                            R.id.content,
                            StringDecoder.decode("") + dramaBean.index + ""
                        )
                        expandedView.setTextViewText(com.kwad.sdk.R.id.title, dramaBean.title)
                        expandedView.setTextViewText(
                            com.kwad.sdk.R.id.text,
                            StringDecoder.decode("")
                        )
                        expandedView.setImageViewBitmap(com.csjsb.smooth.R.id.img, round)
                        expandedView.setImageViewResource(
                            com.csjsb.smooth.R.id.right_img,
                            com.csjsb.smooth.R.mipmap.tag_recently_jcjx
                        )
                        intent.putExtra(StringDecoder.decode(""), dramaBean.title)
                        builder.setCustomContentView(expandedView)
                    } else {
                        expandedView.setTextViewText(com.kwad.sdk.R.id.title, dramaBean.title)
                        val currentTime = System.currentTimeMillis()
                        // Seeded with the current millisecond. nextInt's upper bound is exclusive,
                        // so randomNumber falls between 40000 and 70000 inclusive.
                        val random = Random(currentTime)
                        val randomNumber = random.nextInt(40000, 70001)
                        expandedView.setTextViewText(R.id.content, "" + randomNumber + StringDecoder.decode(""))
                        expandedView.setImageViewBitmap(com.csjsb.smooth.R.id.img, round)
                        expandedView.setTextViewText(com.kwad.sdk.R.id.text, StringDecoder.decode(""))
                        expandedView.setImageViewResource(
                            com.csjsb.smooth.R.id.right_img, com.csjsb.smooth.R.mipmap.tag_recently_rmtj
                        )
                        intent.putExtra(StringDecoder.decode(""), dramaBean.title)
                        builder.setCustomContentView(expandedView)
                    }
                    // putExtra accepts the whole bean only because DramaBean is Serializable or
                    // Parcelable. The opened activity receives a copy, not this instance.
                    intent.putExtra(StringDecoder.decode(""), dramaBean)
                    // Launching from this notification clears the existing task and starts
                    // MainActivity in a fresh one. The other two paths do not set these flags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Request code 1 matches showCustomNotification, so with FLAG_UPDATE_CURRENT
                    // this replaces the extras of that PendingIntent as well.
                    val pendingIntent =
                        PendingIntent.getActivity(
                            context,
                            1,
                            intent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    builder.setContentIntent(pendingIntent)
                    builder.priority = NotificationCompat.PRIORITY_HIGH
                    builder.setOngoing(true)
                    // 发送自定义通知
                    notificationManager.notify(1111, builder.build())
                    // The type is compared with a freshly decoded key rather than dramaTypeKey,
                    // and the tracked content falls back to an empty title when DramaBean.title is
                    // null.
                    val behaviorType =
                        if (type == StringDecoder.decode("")) StringDecoder.decode(
                            ""
                        ) else StringDecoder.decode("")
                    val currentTime = System.currentTimeMillis()
                    val timeString =
                        DateTimeUtil.formatTime(
                            currentTime,
                            DateTimeUtil.FormatTimeType.HHmmss_en
                        )
                    DramaTracker.trackStatusContent(
                        behaviorType,
                        dramaBean.title ?: "",
                        timeString
                    )
                }
            })
    }
}
