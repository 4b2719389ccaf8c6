/*
 * Presents a map's values as a live view: size, lookup, iteration, removal and clearing all
 * delegate to the backing map, so changes show on both sides. Adding is refused because a value
 * alone has no key.
 */
package unnamed

/**
 * Wrapper collection for implementing [MutableMap.values].
 */
internal class MapValuesCollection<V>(val backing: MutableBackingMap<*, V>) : AbstractMutableCollection<V>(), MutableCollection<V> {

    override val size: Int
        get() = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator(): MutableIterator<V> = backing.valuesIterator()

    override fun remove(element: V): Boolean = backing.removeValue(element)

    override fun clear() = backing.clear()

    /**
     * A bare value has no key to store it under, so both add methods throw.
     */
    override fun add(element: V): Boolean = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<V>): Boolean = throw UnsupportedOperationException()

    override fun contains(element: V): Boolean = backing.containsValue(element)

    /**
     * The backing map's mutability check runs unconditionally, even when no element would match,
     * before the inherited bulk removal iterates through valuesIterator.
     */
    override fun removeAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
