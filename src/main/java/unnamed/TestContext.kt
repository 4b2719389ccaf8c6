/*
 * Supplies a coroutine exception handler that keeps every unhandled exception in a list and does
 * not pass it on. Its key is the CoroutineExceptionHandler key, so adding it to a context replaces
 * any other handler there.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** A coroutine context that collects the exceptions its coroutines leave unhandled. */
class TestContext : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * Filled in the order in which coroutines fail; nothing here clears it.
     */
    val unhandledExceptions: MutableList<Throwable> = mutableListOf()

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        unhandledExceptions += exception
    }
}

/** The body of a test, run with its context. */
fun interface TestBody<in T, out R> {
    /**
     * Contravariant in the context and covariant in the result, so a body that takes a wider
     * context or returns a narrower result still fits.
     */
    operator fun invoke(context: T): R
}
