package unnamed

/** A version's major and minor numbers. */
data class Version(val major: Int, val minor: Int)
