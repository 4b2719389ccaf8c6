/*
 * Accepts only versions with major 1 and minor 4 or higher, such as 1.4 or 1.7.
 */
package unnamed

fun isCompatibleVersion(version: Version): Boolean =
    isVersionSupported(version)


fun isVersionSupported(version: Version): Boolean =
    version.major == 1 && version.minor >= 4
