/*
 * Two private monitor stubs that throw UnsupportedOperationException on any call, whatever the
 * argument.
 */
package unnamed

private fun enterMonitor(@Suppress("UNUSED_PARAMETER") monitor: Any?) {throw UnsupportedOperationException("This function can only be used privately")}

private fun exitMonitor(@Suppress("UNUSED_PARAMETER") monitor: Any?) {throw UnsupportedOperationException("This function can only be used privately")}
