/*
 * Checks PropertyDelegates on local delegated variables: observable reports name, old value and
 * new value after each change, vetoable keeps a new value only when its predicate accepts it, and
 * notNull throws until it is first assigned.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PropertyDelegatesTest {

    @Test
    fun observableVetoableAndNotNull() {
        val seen = mutableListOf<String>()
        var a by PropertyDelegates.observable(1) { p, old, new -> seen += "${p.name}:$old->$new" }
        a = 2
        assertEquals(2, a); assertEquals(listOf("a:1->2"), seen)
        var v by PropertyDelegates.vetoable(0) { _, old, new -> new > old }
        // 5 > 0 is accepted, but 3 > 5 is not, so v stays 5.
        v = 5; v = 3
        assertEquals(5, v)
        var n: String by PropertyDelegates.notNull()
        val e = assertThrows(IllegalStateException::class.java) { n.length }
        assertEquals("Property n should be initialized before get.", e.message)
        n = "x"
        assertEquals("x", n)
    }
}
