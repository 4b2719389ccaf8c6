/*
 * Sets the product and checks the page URL that AppConfig builds: the product id sits in the path
 * and the query has a 1–4 digit value and a 13-digit one. Setting the relax.game.gameMode property
 * switches the host and path prefix.
 */
package unnamed

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    // page URL: product index page, game host in game mode, random and time params.
    @Test
    fun pageUrlFollowsProductAndMode() {
        AppConfig.setProduct("p7", "s1")
        val url = AppConfig.buildPageUrl()
        // Passing the URL as the message shows the actual value when the match fails.
        assertTrue(url, url.matches(Regex("http://songstatic\\.sample-vendor\\.example/song/p7/index\\.html\\?fun=\\d{1,4}&id=\\d{13}")))
        System.setProperty("relax.game.gameMode", "true")
        try {
            assertTrue(AppConfig.buildPageUrl().startsWith("http://video.sample-vendor.example/game/song/p7/index.html?fun="))
        } finally {
            // Cleared in finally so game mode cannot leak into other tests.
            System.clearProperty("relax.game.gameMode")
        }
    }
}
