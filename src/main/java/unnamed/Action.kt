/*
 * Declares a parameterless function interface returning R, usable with Kotlin lambda syntax.
 */
package unnamed

fun interface Action<out R> : Function<R> {
    operator fun invoke(): R
}
