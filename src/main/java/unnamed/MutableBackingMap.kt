/*
 * Passes every map call to map, but clear, removeKey and removeValue first call checkIsMutable, so
 * on a read-only instance those three throw UnsupportedOperationException. The iterator helpers
 * return live iterators over map's keys and values.
 */
package unnamed

/** The map that [MapKeySet] and [MapValuesCollection] are views over; a read-only one refuses changes. */
internal class MutableBackingMap<K, V>(
    private val map: MutableMap<K, V> = LinkedHashMap(),
    private val readOnly: Boolean = false
) : MutableMap<K, V> by map {

    fun checkIsMutable() {
        if (readOnly) throw UnsupportedOperationException()
    }

    override fun clear() {
        checkIsMutable()
        map.clear()
    }

    fun keysIterator(): MutableIterator<K> = map.keys.iterator()

    fun valuesIterator(): MutableIterator<V> = map.values.iterator()

    /** Removes [key]; returns the index it stood at, or -1 when absent. */
    fun removeKey(key: K): Int {
        checkIsMutable()
        // The position in iteration order, found by a linear scan; with the default LinkedHashMap,
        // keys a, b and c with key b give 1.
        val index = map.keys.indexOf(key)
        if (index >= 0) map.remove(key)
        return index
    }

    fun removeValue(value: V): Boolean {
        checkIsMutable()
        // Removes only the first entry, in iteration order, whose value equals value, and returns
        // false when none does.
        return map.values.remove(value)
    }
}
