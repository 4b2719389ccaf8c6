/*
 * Exposes a backing map's keys as a mutable set: size, lookup, clearing, iteration and removals go
 * straight to the map, so each change shows on both sides, while adding is refused.
 */
package unnamed

internal class MapKeySet<E>(private val backing: MutableBackingMap<E, *>) : AbstractMutableSet<E>(), MutableSet<E> {
    override val size get() = backing.size
    override fun contains(element: E) = backing.containsKey(element)
    override fun isEmpty() = backing.isEmpty()
    override fun clear() {
        backing.clear()
    }
    override fun iterator() = backing.keysIterator()

    override fun add(element: E): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<E>): Boolean {
        throw UnsupportedOperationException()
    }

    /**
     * removeKey returns a non-negative result when the key was found, so that maps to true.
     */
    override fun remove(element: E): Boolean {
        return backing.removeKey(element) >= 0
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
