/*
 * Tests the home-screen widget through Robolectric's AppWidgetManager shadow. The enable broadcast
 * sets the widget state flag and fills the title with the next withdraw amount and the content
 * with "0". A refresh after replacing FeatureConfig.withdrawList shows the new tier and stores it
 * as the next amount. Pinning shows a notification that opens TransferActivity when pinning is not
 * supported, and pins the widget with no notification when it is.
 */
package com.obraren.game.commongamenew.drama.widget

import android.appwidget.AppWidgetManager
import android.app.NotificationManager
import android.content.Intent
import android.widget.TextView
import com.obraren.game.commongamenew.activity.TransferActivity
import com.obraren.game.commongamenew.drama.data.WithdrawItem
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.DramaPrefs
import unnamed.DramaWidgetHelper
import unnamed.FeatureConfig
import com.csjsb.smooth.R

@RunWith(RobolectricTestRunner::class)
class MyWidgetProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))

    // MyWidgetProvider marks the first widget placed and fills it; a refresh adds the next withdraw tier.
    @Test
    fun widgetUpdate() {
        // Creates a widget instance with this layout; its id is used to read the rendered views
        // below.
        val id = widgets.createWidget(MyWidgetProvider::class.java, R.layout.layout_online_earning)
        // onReceive is called directly with the enabled action instead of sending a broadcast.
        MyWidgetProvider().onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        assertTrue(DramaPrefs.getWidgetState())
        // Reads a view's text from the widget as rendered by the shadow.
        fun text(view: Int) = widgets.getViewFor(id).findViewById<TextView>(view).text.toString()
        assertEquals(DramaPrefs.getNextWithdrawMoney(), text(com.kwad.sdk.R.id.title))
        assertEquals("0", text(com.xm.ark.R.id.content))
        // withdrawList is static, so it is set to a single tier and cleared in finally so it
        // cannot leak into other tests.
        FeatureConfig.withdrawList.apply { clear(); add(WithdrawItem(point = 5000, amount = "0.5")) }
        try {
            DramaWidgetHelper.updateAllWidgets(context)
        } finally {
            FeatureConfig.withdrawList.clear()
        }
        assertEquals("0.5", text(com.kwad.sdk.R.id.title))
        assertEquals("0.5", DramaPrefs.getNextWithdrawMoney())
        // Only the start of the content text is pinned to the amount.
        assertTrue(text(com.xm.ark.R.id.content).startsWith("0.5"))
    }

    // pinning places the widget, or else a reminder opens TransferActivity.
    @Test
    fun pinWidget() {
        val manager = context.getSystemService(NotificationManager::class.java)
        val nm = shadowOf(manager)
        DramaWidgetHelper.setupWidget(context)
        val n = nm.allNotifications.single()
        assertEquals(TransferActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component?.className)
        // Clears the first notification so the emptiness check below covers only the second call.
        manager.cancelAll()
        // Without this the shadow refuses pin requests, which is why the first setupWidget posted
        // a notification.
        widgets.setRequestPinAppWidgetSupported(true)
        assertFalse(DramaWidgetHelper.hasPinnedWidget(context, MyWidgetProvider::class.java))
        DramaWidgetHelper.setupWidget(context)
        assertTrue(DramaWidgetHelper.hasPinnedWidget(context, MyWidgetProvider::class.java))
        assertTrue(nm.allNotifications.isEmpty())
    }
}
