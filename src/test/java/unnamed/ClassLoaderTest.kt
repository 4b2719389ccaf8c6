/*
 * tryLoadClass, a ClassLoader extension, returns the same Class object as the class literal for a
 * known name and returns null instead of throwing for a missing one.
 */
package unnamed

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ClassLoaderTest {

    @Test
    fun loadsKnownClassesAndAnswersNullForMissing() {
        val loader = javaClass.classLoader
        assertSame(Version::class.java, loader.tryLoadClass("unnamed.Version"))
        assertNull(loader.tryLoadClass("unnamed.NoSuchClass"))
    }
}
