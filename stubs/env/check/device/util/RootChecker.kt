// Stands in for the device-check library's root check (env.check.device): an su binary on the usual paths.
package env.check.device.util

import java.io.File

object RootChecker {
    val instance get() = this
    val checker get() = this

    private val paths = listOf(
        "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
        "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/su/bin/", "/vendor/bin/"
    )

    fun isRooted(): Boolean = paths.any { File(it + "su").exists() }
}
