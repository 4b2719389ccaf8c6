package com.obraren.game.commongamenew

/**
 * Stands where the code hides its own strings: every call site passes "" and gets it back unchanged.
 * Nothing is decoded here.
 */
object StringDecoder {
    @JvmStatic
    fun decode(value: String): String = value
}

/** The same pass-through under the other names the code calls it by. */
object ServiceConstant {
    @JvmStatic
    fun decode(value: String): String = StringDecoder.decode(value)
}

object Strings {
    @JvmStatic
    fun get(value: String): String = StringDecoder.decode(value)
}

object leiting {
    @JvmStatic
    fun huren(value: String): String = StringDecoder.decode(value)
}
