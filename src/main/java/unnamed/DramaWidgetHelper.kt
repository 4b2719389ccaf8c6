/*
 * Builds, refreshes and tries to get placed the home-screen widget of MyWidgetProvider.
 * setupWidget takes one of two routes. When PinSupport allows, it goes through WidgetPinner and,
 * if no instance exists yet, shows a reminder for a random shortcut. Otherwise, on Android O and
 * above, it asks AppWidgetManager to pin the widget. updateAllWidgets passes every placed widget
 * id to updateWidget. updateWidget picks a layout from the DramaPrefs switch counter: the drama
 * layout is filled once Glide delivers the cover bitmap, and the earning layout is filled at once
 * from DramaPrefs and, when a source is given, from FeatureConfig withdraw data, which the fill
 * helpers write back into DramaPrefs for later refreshes.
 */
package unnamed

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.kwad.sdk.R
import com.noah.utils.WidgetPinner
import com.relax.game.utils.util.PinSupport
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.activity.MainActivity
import com.obraren.game.commongamenew.activity.TransferActivity
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import com.obraren.game.commongamenew.drama.widget.MyWidgetProvider
import kotlin.random.Random

object DramaWidgetHelper {
    private val TAG = StringDecoder.decode("")
    /**
     * Set on the WidgetPinner path of setupWidget from the current instance count and read only
     * later in that same call.
     */
    private var noWidgetsPlaced = false

    /**
     * Glide target that completes the drama layout only after the cover bitmap arrives, then
     * pushes the views to the single widget id it was created for; SimpleTarget ignores load
     * failures by default, so a failed load leaves that widget as it was.
     */
    private class WidgetTarget(
        private val views: RemoteViews,
        private val bean: DramaBean,
        private val context: Context,
        private val intent: Intent,
        private val manager: AppWidgetManager,
        private val appWidgetId: Int
    ) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            views.setImageViewBitmap(com.csjsb.smooth.R.id.img, resource)
            views.setTextViewText(R.id.title, bean.title)
            val max = 70000
            val min = 40000
            // Kotlin's nextInt upper bound is exclusive, hence max + 1, giving 40000..70000
            // inclusive; the generator is reseeded from the clock, so the number changes on each
            // refresh.
            val randomCount = Random(System.currentTimeMillis()).nextInt(min, max + 1)
            views.setTextViewText(com.xm.ark.R.id.content, "$randomCount${StringDecoder.decode("")}")
            // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous matching PendingIntent
            // on each update; the earning layout uses request code 1, so the two do not replace
            // each other.
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
            )
            views.setOnClickPendingIntent(com.csjsb.smooth.R.id.continue_look_drama, pendingIntent)
            manager.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * True only for a non-null intent carrying that boolean extra set to true; a missing extra
     * reads as false.
     */
    fun isWidgetLaunch(intent: Intent?): Boolean {
        if (intent != null) {
            return intent.getBooleanExtra(StringDecoder.decode(""), false)
        }
        return false
    }

    /**
     * With no pending withdraw item, the title already set by updateWidget is kept and DramaPrefs
     * is not touched.
     */
    private fun fillWithdrawAmount(views: RemoteViews) {
        findPendingWithdraw()?.let {
            views.setTextViewText(R.id.title, StringDecoder.decode("") + it.amount + StringDecoder.decode(""))
            DramaPrefs.setNextWithdrawMoney(it.amount)
        }
    }

    /**
     * Checks, in this order, points short of the item's threshold, limit reached, type 3, level
     * already met, and otherwise levels still missing, so only the first matching case sets the
     * texts. Returns without changes when FeatureConfig has no withdraw item.
     */
    private fun fillWithdrawRemain(views: RemoteViews) {
        val withdrawItem = FeatureConfig.getWithdrawItem() ?: return

        val displayPoint = withdrawItem.point
        val userPoint = FeatureConfig.getUserPoint()
        if (userPoint < displayPoint) {
            views.setTextViewText(
                com.xm.ark.R.id.content,
                StringDecoder.decode("") + MoneyFormatter.format(((displayPoint - userPoint).toDouble() / FeatureConfig.getPointRate()),2)  + StringDecoder.decode("")
            )
            // The shortfall is converted from points to money by the point rate; for example, 1500
            // missing points at rate 10000 gives 0.15 before formatting to 2 places. A zero rate
            // yields Infinity from the double division. The stored value is what refreshes without
            // a source display.
            DramaPrefs.setNotEnoughMoney(MoneyFormatter.format(((displayPoint - userPoint).toDouble() / FeatureConfig.getPointRate()),2))
            views.setTextViewText(
                com.csjsb.smooth.R.id.btn_text,
                StringDecoder.decode("")
            )
        } else if (FeatureConfig.isLimitReached()) {
            views.setTextViewText(
                com.xm.ark.R.id.content,
                StringDecoder.decode("")
            )
            views.setTextViewText(
                com.csjsb.smooth.R.id.btn_text,
                StringDecoder.decode("")
            )
        } else if (withdrawItem.type == 3) {
            views.setTextViewText(
                com.xm.ark.R.id.content,
                StringDecoder.decode("")
            )
            views.setTextViewText(
                com.csjsb.smooth.R.id.btn_text,
                StringDecoder.decode("")
            )
        } else if (FeatureConfig.getUserLevel() >= withdrawItem.level) {
            views.setTextViewText(
                com.xm.ark.R.id.content,
                StringDecoder.decode("")
            )
            views.setTextViewText(
                com.csjsb.smooth.R.id.btn_text,
                StringDecoder.decode("")
            )
        } else {
            // Reached only when the user level is below the item's level, so the result is
            // positive; for example, item level 5 and user level 3 give 2.
            val remainLevel = withdrawItem.level - FeatureConfig.getUserLevel()
            views.setTextViewText(
                com.xm.ark.R.id.content,
                StringDecoder.decode("") + remainLevel + StringDecoder.decode("")
            )
            views.setTextViewText(
                com.csjsb.smooth.R.id.btn_text,
                StringDecoder.decode("")
            )
        }


    }

    /**
     * Takes the first item in list order whose state is 0, or null when the list is empty or none
     * matches.
     */
    fun findPendingWithdraw(): WithdrawItem? {
        return FeatureConfig.getWithdrawList().firstOrNull { it.state == 0 }
    }

    /**
     * Returns at once for a null context.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    fun setupWidget(context: Context?) {
        if(context == null) return
        if (PinSupport.useWidgetPinner()) {
            WidgetPinner.prepare(SyncManager.getWidgetConfig())
            WidgetPinner.addWidget(context, MyWidgetProvider::class.java.name)

            // An empty result here, read right after the add request, is what triggers the
            // reminder fallback below.
            val appWidgetIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, MyWidgetProvider::class.java))
            noWidgetsPlaced = appWidgetIds.isEmpty()

            if (noWidgetsPlaced) {
                val random = Random(System.currentTimeMillis())
                val shortcuts = ShortcutRepository.getShortcuts()
                EventLogger.log(
                    StringDecoder.decode(""),
                    StringDecoder.decode("")
                )
                // nextInt(0, size) picks an index in 0 until size; an empty shortcut list makes it
                // throw IllegalArgumentException.
                val shortcutBean = shortcuts[random.nextInt(0, shortcuts.size)]
                // Explicit component target; FLAG_ACTIVITY_NEW_TASK is needed because the context
                // passed in need not be an activity.
                val intent = Intent().apply {
                    component = ComponentName(context.packageName, TransferActivity::class.java.canonicalName.toString())
                    action = StringDecoder.decode("")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
                }

                ReminderHelper.showReminder(
                    context,
                    StringDecoder.decode(""),
                    shortcutBean.name,
                    BitmapFactory.decodeResource(
                        context.resources,
                        shortcutBean.resources
                    ),
                    intent,
                    StringDecoder.decode("")
                )

            }

            EventLogger.log(
                StringDecoder.decode(""),
                StringDecoder.decode("")
            )
        }else{
            // requestPinAppWidget exists only from API 26, so older versions just log.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                if(appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported) {
                    val extras = Bundle()
                    val myProvider = ComponentName(context, MyWidgetProvider::class.java)

                    val intent = Intent(context, MyWidgetProvider::class.java)
                    // The system sends this broadcast to MyWidgetProvider only if the user
                    // completes pinning.
                    val successCallback = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                    LogUtils.d(TAG, StringDecoder.decode(""))
                    try {
                        appWidgetManager.requestPinAppWidget(
                            myProvider,
                            extras,
                            successCallback
                        )
                        // Runs whenever the request returns without throwing, which does not mean
                        // the user accepted the dialog; a thrown exception skips it and is only
                        // logged.
                        DramaTracker.trackStatusContent(StringDecoder.decode(""), StringDecoder.decode(""))
                    }catch (e:Exception){
                        LogUtils.d(TAG, StringDecoder.decode(""))
                    }

                }else {
                    LogUtils.d(TAG, StringDecoder.decode(""))
                }
            }else{
                LogUtils.d(TAG, StringDecoder.decode(""))
            }
            // Logged on every path of this branch, including unsupported versions, with the stored
            // widget state appended.
            EventLogger.log(StringDecoder.decode(""),
                StringDecoder.decode("")+DramaPrefs.getWidgetState()
            )
        }
    }


    /**
     * 查询是否有已存在的组件实例，注意8.0及以上版本才可以使用
     * @param context 上下文
     * @param clazz 组件对应的Receiver
     * @return true 如果存在，否则false
     */
    fun hasPinnedWidget(context: Context?, clazz: Class<*>): Boolean {
        if (context == null) {
            return false
        }

        var hasWidgetPinned = false

        // Below API 26, or when the launcher does not support pin requests, the result stays false
        // even if instances exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager = AppWidgetManager.getInstance(context.applicationContext)
            val componentName = ComponentName(context, clazz)

            if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported) {
                val widgetIds = appWidgetManager.getAppWidgetIds(componentName)
                // The null-safe check also turns a null id array into false.
                hasWidgetPinned = widgetIds?.isNotEmpty() == true
            }
        }

        return hasWidgetPinned
    }
    /**
     * Does nothing when no widget is placed. The source argument is what lets updateWidget
     * recompute withdraw text when it is non-null.
     */
    fun updateAllWidgets(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val componentName = ComponentName(context, MyWidgetProvider::class.java)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
        appWidgetIds.forEach { appWidgetId ->
            updateWidget(context, appWidgetManager, appWidgetId, StringDecoder.decode(""))
        }
    }
    /**
     * Reads the recent drama, picks the layout from the parity of the switch counter, records the
     * chosen style, then fills the views. The drama layout is pushed later by WidgetTarget, the
     * earning layout before this returns.
     */
    fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        from: String? = null,
    ) {
        val bean =
            DramaPrefs.getDramaRecently()

        val views: RemoteViews
        if (bean.coverImage == null || bean.coverImage!!.isEmpty()) {
            // a missing cover image is tolerated
        }
        // For example, a counter of 4 gives the drama layout and 7 the earning layout; a negative
        // odd counter gives -1 from %, which also lands in the else branch.
        if (DramaPrefs.getSwitchComponents() % 2 == 0) {
            DramaPrefs.setWidgetStyle(StringDecoder.decode(""))
            views = RemoteViews(context.packageName, com.csjsb.smooth.R.layout.layout_drama_components)
        } else {
            DramaPrefs.setWidgetStyle(StringDecoder.decode(""))
            views = RemoteViews(context.packageName, com.csjsb.smooth.R.layout.layout_online_earning)
        }
        if (views.layoutId == com.csjsb.smooth.R.layout.layout_drama_components) {
            val intent = Intent(context, MainActivity::class.java)
            // Glide calls WidgetTarget later, so this method returns before the widget is actually
            // updated.
            Glide.with(context).asBitmap().load(bean.coverImage)
                .into(WidgetTarget(views, bean, context, intent, appWidgetManager, appWidgetId))
        } else if (views.layoutId == com.csjsb.smooth.R.layout.layout_online_earning) {
            val intent = Intent(context, MainActivity::class.java)
            intent.action = StringDecoder.decode("")

            // Passes the style just stored in DramaPrefs as an extra on the launch intent.
            intent.putExtra(StringDecoder.decode(""), DramaPrefs.getWidgetStyle())

            // Defaults come from values stored by earlier fills; when a source is given they are
            // overwritten just below.
            views.setTextViewText(
                R.id.title,
                StringDecoder.decode("") + DramaPrefs.getNextWithdrawMoney() + StringDecoder.decode("")
            )
            views.setTextViewText(
                com.xm.ark.R.id.content,
                StringDecoder.decode("") + DramaPrefs.getNotEnoughMoney() + StringDecoder.decode("")
            )
            views.setTextViewText(com.csjsb.smooth.R.id.btn_text, StringDecoder.decode(""))

            // Without a source only stored values are shown and FeatureConfig is never queried;
            // the two helpers write different views, so their order does not change the result.
            if (from != null) {
                fillWithdrawRemain(views)
                fillWithdrawAmount(views)
            }

            // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this request code but
            // replaces its extras with the current style.
            val pendingIntent = PendingIntent.getActivity(
                context, 1, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(com.csjsb.smooth.R.id.continue_look_drama, pendingIntent)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }


    }


}
