/*
 * Central settings object: fixed codes, endpoints and network limits, plus a product id and serial
 * set at runtime through setProduct and read by buildPageUrl.
 */
package unnamed

import com.relax.game.business.api.GameBusinessSdk

object AppConfig {
    val trackingUrl = "http://sensors.sample-analytics.example:8106/sa?project=sample_project"
    const val gameSourceCode: String = "20024"
    const val sourceCode: String = "20001"
    const val accountModule: String = "playlet-account"
    /**
     * Written only by setProduct and exposed through getPrdId; stays empty until setProduct runs.
     */
    private var prdId: String = ""
    var prdSerial: String = ""
    const val secondSourceCode: String = "20002"
    const val typeCode: String = "70"
    const val publicKey: String =
        "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALyxMfPpNma9/uJRo0vWI1wrKIa7Gb5pTwqt5A9DPKGPGHP67iD4Vhde1Vx7ltuiBpjdj/ZT79bU5ut1lSGnSj0CAwEAAQ=="
    var timeoutMillis: Long = 30_000
    var retryLimit: Int = 10
    const val releaseBaseUrl = "https://api.sample-vendor.example"
    const val testBaseUrl = "https://testapi.sample-vendor.example"
    const val signatureHash= "7D:EB:5A:54:3C:97:45:E9:62:7B:15:6F:08:E9:2B:FE:96:40:F4:FA:0C:F6:7C:F0:31:44:6E:CD:E0:62:F3:73"
    fun getPrdId() = prdId
    fun getDefaultSplashTimeOut(): Long = 5_000
    fun setProduct(prdId: String, prdSerial: String) {
        this.prdId = prdId
        this.prdSerial = prdSerial
    }
    /**
     * Picks the page base by the game-mode flag at call time, then appends prdId, a random value
     * in 0..9999 and the current time in milliseconds; e.g. prdId p1, random 42 and time 1000 give
     * a URL ending p1/index.html?fun=42&id=1000.
     */
    fun buildPageUrl(): String {
        val randomParam = (0 until 10000).random().toString()
        val timeParam = System.currentTimeMillis().toString()
        return StringBuilder()
            .append(if (GameBusinessSdk.isGameMode()) "http://video.sample-vendor.example/game/song/" else "http://songstatic.sample-vendor.example/song/")
            .append(prdId)
            .append("/index.html")
            .append("?fun=")
            .append(randomParam)
            .append("&id=")
            .append(timeParam)
            .toString()
    }
}
