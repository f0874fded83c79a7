/*
 * Provides read-only lists and a small ordered map built on them. ListBuilder collects elements
 * and copies them into an array-backed FixedList. CompactMap pairs a key list with a value list,
 * index by index.
 */
package collect

/** An immutable list. */
abstract class FixedList<out E> : AbstractList<E>() {
    fun unmodifiableIterator(): Iterator<E> = iterator()

    companion object {
        // An existing FixedList is returned as it is. Any other collection is copied into a new
        // array, so later changes to it do not show through.
        @JvmStatic
        fun <E> copyOf(elements: Collection<E>): FixedList<E> =
            elements as? FixedList<E> ?: ArrayFixedList(elements.toTypedArray<Any?>())
    }
}

/** A [FixedList] over an array that nobody else changes. */
class ArrayFixedList<out E>(private val items: Array<Any?>) : FixedList<E>() {
    override val size get() = items.size

    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int) = items[index] as E

    companion object {
        @JvmField
        val EMPTY: FixedList<Nothing> = ArrayFixedList(arrayOf())
    }
}

/** Builds a [FixedList] element by element. */
class ListBuilder<E>(capacity: Int) {
    private val items = ArrayList<E>(capacity)

    fun add(element: E) {
        items.add(element)
    }

    /**
     * Copies, so adding after build does not change a list already built.
     */
    fun build(): FixedList<E> = FixedList.copyOf(items)
}

/** A small immutable map; keys keep their order and are looked up linearly. */
class CompactMap<K, out V> private constructor(val keys: FixedList<K>, val values: FixedList<V>) {
    /**
     * Linear search by equals: the first matching key wins and a missing key gives null.
     */
    operator fun get(key: K): V? = keys.indexOf(key).let { if (it < 0) null else values[it] }

    companion object {
        /** Takes [size] entries from [entries], which alternates keys and values. */
        @JvmStatic
        fun <K, V> create(size: Int, entries: Array<Any?>, unused: Any?): CompactMap<K, V> =
            CompactMap(
                ArrayFixedList(Array(size) { entries[2 * it] }),
                ArrayFixedList(Array(size) { entries[2 * it + 1] })
            )
    }
}
