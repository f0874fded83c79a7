/*
 * Caps a LinkedHashMap at maxSize: after any insert that pushes the size past the cap, it drops
 * the eldest entry.
 */
package cache

/** A map of at most [maxSize] entries that drops the eldest (in access order when [accessOrder]). */
class BoundedMap(private val maxSize: Int, loadFactor: Float, accessOrder: Boolean) :
    LinkedHashMap<Any?, Any?>(maxSize, loadFactor, accessOrder) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any?, Any?>?) = size > maxSize
}
