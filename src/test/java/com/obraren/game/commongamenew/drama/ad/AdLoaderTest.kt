/*
 * Tests AdLoader's static ad entry points against a plain AppCompatActivity, recording callbacks
 * as strings in call order. Reward videos show a loading dialog, report show and then rewarded,
 * and later put two tips views on screen. Interstitials refuse a request while the same position
 * loads or within an interval read from MMKV, and banners fill a container only once. tipsView and
 * bigTipsView are static fields that outlast any one activity, so resetTips clears them before
 * each test.
 */
package com.obraren.game.commongamenew.drama.ad

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.obraren.game.commongamenew.drama.dialog.AdLoadingDialog
import com.obraren.game.commongamenew.drama.widget.AdBigTipsView
import com.obraren.game.commongamenew.drama.widget.AdTipsView
import com.relax.game.utils.util.MmkvUtil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.FeatureKeys
import org.robolectric.util.ReflectionHelpers.getStaticField
import org.robolectric.util.ReflectionHelpers.setStaticField
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdLoaderTest {
    /**
     * onRewarded records the ecpm as text, so 0 appears as rewarded:0 and null as rewarded:null.
     */
    class RecordingCallback : AdLoader.AdCallback {
        val calls = ArrayList<String>()
        override fun onRewarded(ecpm: Int?) { calls += "rewarded:$ecpm" }
        override fun onShow() { calls += "show" }
        override fun onAdClosed() { calls += "closed" }
    }

    /**
     * Each test instance builds its own activity, but AdLoader's static state is not reset along
     * with it.
     */
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Nulling both static tips views means no test sees views created by an earlier one.
     */
    @Before fun resetTips() = listOf("tipsView", "bigTipsView").forEach { setStaticField(AdLoader::class.java, it, null) }

    // reward video: loading dialog, shown, rewarded after the upload, tips views.
    @Test
    fun rewardVideo() {
        val cb = RecordingCallback()
        val again = RecordingCallback()
        AdLoader.loadVideoAd(activity, "video", cb)
        // A second request for the same position while the first is loading gets no callback at
        // all, not even closed.
        AdLoader.loadVideoAd(activity, "video", again)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AdLoadingDialog && dialog.isShowing)
        // Polls up to 100 times with 50 ms real sleeps, about 5 s, until both show and rewarded
        // have arrived.
        repeat(100) { if (cb.calls.size < 2) { looper.idle(); Thread.sleep(50) } }
        assertEquals(listOf("show", "rewarded:0"), cb.calls)
        assertTrue(again.calls.isEmpty())
        assertFalse(dialog.isShowing)
        fun tip(name: String) = getStaticField<View>(AdLoader::class.java, name)
        // After 1.1 s of virtual time both tips are visible; after a further 3.1 s the big tips
        // view is hidden again.
        looper.idleFor(Duration.ofMillis(1100))
        assertTrue(tip("tipsView") is AdTipsView && tip("tipsView").visibility == View.VISIBLE)
        assertTrue(tip("bigTipsView") is AdBigTipsView && tip("bigTipsView").visibility == View.VISIBLE)
        assertTrue(tip("tipsView").context !is Activity && tip("bigTipsView").context !is Activity) // kept beyond this activity
        looper.idleFor(Duration.ofMillis(3100))
        assertEquals(View.GONE, tip("bigTipsView").visibility)
    }

    // tips due after the activity is gone are not put on screen, and nothing crashes.
    @Test
    fun tipsDueWithNoActivityStayOff() {
        val cb = RecordingCallback()
        AdLoader.loadVideoAd(activity, "gone", cb)
        repeat(100) { if (cb.calls.isEmpty()) { looper.idle(); Thread.sleep(50) } }
        // The activity is destroyed after the ad completes but before the 1.1 s tips delay runs
        // out.
        controller.pause().stop().destroy()
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Exceptions thrown on this thread while the looper runs are collected instead of failing
        // at once. The original handler is restored in finally, so later tests get it back.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        try { looper.idleFor(Duration.ofMillis(1100)) } finally { thread.uncaughtExceptionHandler = handler }
        assertEquals(emptyList<Throwable>(), crashes)
        // A null parent shows that neither tips view was attached anywhere once the activity was
        // gone.
        assertTrue(listOf("tipsView", "bigTipsView").all { getStaticField<View>(AdLoader::class.java, it).parent == null })
    }

    // an ad for a finished activity fails and frees its position.
    @Test
    fun videoFailsForFinishedActivity() {
        val cb = RecordingCallback()
        AdLoader.loadVideoAd(activity, "finished", cb)
        // Finishing before idling makes the pending load see a finishing activity and report only
        // closed.
        activity.finish()
        looper.idle()
        assertEquals(listOf("closed"), cb.calls)
        // Once the failure frees the position, the same request is accepted again and fails again
        // with closed, instead of being ignored as still in flight.
        AdLoader.loadVideoAd(activity, "finished", cb)
        looper.idle()
        assertEquals(listOf("closed", "closed"), cb.calls)
    }

    // interstitial ends in onRewarded; one asked for while its position loads or within the ad interval fails at once.
    @Test
    fun interstitialInterval() {
        // The interval is written straight into MMKV under its feature key, the store AdLoader
        // reads it from.
        val kv = MmkvUtil.getMmkv(activity)
        val key = FeatureKeys.dramaGlobalInteractionIntervalSecond
        kv.putInt(key, 0)
        val cb = RecordingCallback()
        AdLoader.loadInterstitialAd(activity, "inter", cb)
        // The second request fails at once with closed while the first is loading, and the first
        // then ends in rewarded:0, so closed comes before rewarded.
        AdLoader.loadInterstitialAd(activity, "inter", cb)
        looper.idle()
        assertEquals(listOf("closed", "rewarded:0"), cb.calls)
        // With a 1 s interval, a request right after a completed ad fails. After a real 1.1 s
        // sleep it succeeds, so the interval runs on wall-clock time, not Robolectric's virtual
        // clock.
        kv.putInt(key, 1)
        AdLoader.loadInterstitialAd(activity, "inter", cb)
        looper.idle()
        assertEquals(listOf("closed", "rewarded:0", "closed"), cb.calls)
        Thread.sleep(1100)
        AdLoader.loadInterstitialAd(activity, "inter", cb)
        looper.idle()
        assertEquals("rewarded:0", cb.calls.last())
    }

    // a banner fills its container once while loading.
    @Test
    fun bannerFillsContainerOnce() {
        // The container starts hidden, so the VISIBLE check proves that loading made it visible.
        val container = FrameLayout(activity).apply { visibility = View.GONE }
        activity.setContentView(container)
        val cb = RecordingCallback()
        AdLoader.loadBannerAd(activity, container, "banner", cb)
        // A second call while the first is loading adds no second view and no second show.
        AdLoader.loadBannerAd(activity, container, "banner", cb)
        looper.idle()
        assertEquals(listOf("show"), cb.calls)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(1, container.childCount)
    }
}
