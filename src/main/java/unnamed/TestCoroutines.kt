/*
 * Runs a test body against a TestContext, then throws an AssertionError listing the context's
 * unhandled exceptions if any of them is not a CancellationException. An empty list passes.
 */
package unnamed

import java.util.concurrent.CancellationException

@Deprecated(
    "This API has been deprecated to integrate with Structured Concurrency.",
    level = DeprecationLevel.WARNING,
    replaceWith = ReplaceWith("testContext.runBlockingTest(testBody)", "kotlin.coroutines.test")
)
fun withTestContext(
    testContext: TestContext = TestContext(),
    testBody: TestBody<in TestContext, Unit>
) {
    testBody.invoke(testContext)

    if (!testContext.unhandledExceptions.all { it is CancellationException }) {
        throw AssertionError("Coroutine encountered unhandled exceptions:\n" + testContext.unhandledExceptions)
    }
}
