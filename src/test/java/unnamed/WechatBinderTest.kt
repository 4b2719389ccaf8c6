/*
 * Drives WechatBinder and AccountLoginListener under Robolectric, using the drama.dialog helpers
 * hostChannel and answerWith to set the conditions. It checks toast counts, callback counts, and
 * the source line where each flow stops. The first test covers login by channel, then binding once
 * WeChat's launcher can be resolved. The second gives the bind flow a null answer and then a JSON
 * answer.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import com.obraren.game.commongamenew.drama.dialog.hostChannel
import com.obraren.game.commongamenew.drama.dialog.idleMain
import com.obraren.game.commongamenew.drama.dialog.hostActivity
import com.obraren.game.commongamenew.drama.dialog.answerWith
import com.obraren.game.commongamenew.drama.dialog.stopAnswering
import com.obraren.game.commongamenew.drama.dialog.stopLine
import com.relax.game.data.bean.SocialInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Makes WeChat's launcher activity resolvable, as when the app is installed. */
fun installWechat(activity: Activity) = shadowOf(activity.packageManager).addResolveInfoForIntent(
    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"),
    ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.tencent.mm"; name = "com.tencent.mm.Launcher" } })

@RunWith(RobolectricTestRunner::class)
class WechatBinderTest {

    // Runs stopAnswering after every test, including failed ones, because the second test sets
    // answers through answerWith.
    @After
    fun tearDown() = stopAnswering()
    // A failure adds 1 and a success adds 100, so a single count separates the two: 1 means one
    // failure, 100 one success, and 101 one of each.
    private var fails = 0
    private val callback = object : WechatBinder.LoginCallback {
        override fun onFail() { fails++ }
        override fun onSuccess() { fails += 100 }
    }

    @Test
    fun loginAsksFirstBelowChannel100AndBindNeedsWechat() {
        val activity = hostActivity()
        // At the channel in effect before hostChannel is called, login does not return.
        // runCatching keeps the throwable, and stopLine must place it at WechatLoginDialog.kt:27.
        assertEquals("WechatLoginDialog.kt:27", stopLine(runCatching { WechatBinder.login(activity, callback) }.exceptionOrNull()))
        // With channel "100", login returns normally, shows exactly one toast, and calls neither
        // callback.
        hostChannel("100")
        WechatBinder.login(activity, callback)
        // Clears the channel set above before the bind steps run.
        hostChannel(null)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(0, fails)
        // Robolectric's package manager resolves nothing for com.tencent.mm's launcher until this
        // entry is added; afterwards isWechatInstalled must report true.
        installWechat(activity)
        assertTrue(WechatBinder.isWechatInstalled(activity))
        // Binding while WeChat is resolvable shows a second toast and ends in exactly one onFail.
        WechatBinder.bindWechat(activity, callback)
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(1, fails)
    }

    @Test
    fun bindAnswerFailsOrStopsAtTheHiddenKey() {
        val activity = hostActivity()
        // Arguments follow SocialInfo's order: unionid, name, openid, gender, iconurl.
        val info = SocialInfo("u", "n", "o", "1", "http://127.0.0.1/a.png")
        answerWith(null)
        AccountLoginListener(activity, callback).onSuccess(info)
        // The failure does not arrive synchronously, so the test waits through idleMain until the
        // count rises before checking it.
        idleMain { fails > 0 }
        assertEquals(1, fails)
        // After the failed bind, FeatureConfig must still report WeChat as not bound.
        assertFalse(FeatureConfig.isWechatBound())
        answerWith("""{"":200}""")
        AccountLoginListener(activity, callback).onSuccess(info)
        // With a JSON answer, the flow stops at AccountLoginListener.kt:49 during idleMain. fails
        // stays 1 afterwards, so neither callback was called this time.
        assertEquals("AccountLoginListener.kt:49", stopLine(idleMain()))
        assertEquals(1, fails)
    }
}
