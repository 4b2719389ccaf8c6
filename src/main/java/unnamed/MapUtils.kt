package unnamed

/**
 * Removes the entry for key only if its current value is [value].
 *
 * @param key the key to remove if it exists and its corresponding value is equal to [value]
 * @param value the expected value associated with the specified key
 * @return true if the entry was successfully removed, false otherwise
 */
private fun <K, V> removeEntry(map: Map<K, V>, key: K, value: V): Boolean = (map as MutableMap<K, V>).remove(key, value)

/**
 * Returns the value for [key] in this map if it exists, otherwise returns [defaultValue].
 *
 * @param key the key whose corresponding value is to be returned
 * @param defaultValue the value to return if the map does not contain an entry for the key
 * @return the value for [key] if present; otherwise [defaultValue]
 */
private fun <K, V> getOrDefaultValue(map: Map<K, V>, key: K, defaultValue: V): V = map.getOrDefault(key, defaultValue)
