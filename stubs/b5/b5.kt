// Stand-in for the work library's settable future and its cancellation marker.
package b5

/** The value a cancelled future holds. */
class a_2

/** A settable future: i sets the value, k follows another future, cancel stores a_2. */
open class k_2<T> {
    var w: Any? = null
    private val next = ArrayList<k_2<*>>()

    /**
     * A second call overwrites the value, a cancellation included, and passes it to every follower
     * again, while the work library's settable future completes only once and ignores later sets.
     */
    fun i(v: Any?) {
        w = v
        next.forEach { it.i(v) }
    }

    fun k(source: k_2<*>) {
        if (source.w != null) i(source.w) else source.next += this
    }

    fun cancel(mayInterrupt: Boolean) = i(a_2())
}
