/*
 * Runs MineActivity through setup, which is expected to throw inside MineFragment, then uses the
 * partly built fragment's avatar to walk the WeChat bind flow. Before a channel is set, the avatar
 * click throws inside WechatLoginDialog. With channel 100 a click shows one toast, and once
 * FeatureConfig has an avatar URL a click adds no toast. stopLine and hostChannel are shared
 * helpers from the dialog tests.
 */
package com.obraren.game.commongamenew.drama.activity

import android.view.View
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.dialog.hostChannel
import com.obraren.game.commongamenew.drama.dialog.stopLine
import com.obraren.game.commongamenew.drama.fragment.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.FeatureConfig

@RunWith(RobolectricTestRunner::class)
class MineActivityTest {

    @Test
    fun mineBindsWechatFromTheAvatarThenStopsAtTheSettingsShadowColour() {
        val controller = Robolectric.buildActivity(MineActivity::class.java)
        val stop = runCatching { controller.setup() }.exceptionOrNull()
        assertTrue(stop is StringIndexOutOfBoundsException)
        assertEquals("MineFragment.kt:130", stopLine(stop))
        val activity = controller.get()
        val fragment = activity.supportFragmentManager.fragments.single() as MineFragment
        // With no channel set, the avatar click throws, and its first app frame must match the
        // asserted WechatLoginDialog position.
        assertEquals("WechatLoginDialog.kt:27", stopLine(runCatching { fragment.mIvAvatar.performClick() }.exceptionOrNull()))
        hostChannel("100")
        fragment.mIvAvatar.performClick()
        // The channel is reset to null so it does not carry over into other tests.
        hostChannel(null)
        assertEquals(1, ShadowToast.shownToastCount())
        FeatureConfig.avatarUrl = "http://127.0.0.1/a.png"
        fragment.mIvAvatar.performClick()
        // With an avatar URL present, the click shows no further toast, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount())
        fragment.requireView().findViewById<View>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
