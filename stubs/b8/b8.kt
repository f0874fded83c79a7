// Stand-in for the dependency container's deferred set (q_2) and provide-once provider (s_2).
package b8

import b9.b_2

/** Queues providers in a until the value set b exists; b is fixed at construction. */
class q_2<T>(val b: MutableCollection<T>?) {
    val a: MutableCollection<b_2<T>> = HashSet()
}

/** A provider given once: b starts as d ("not yet provided"); a is the handler waiting for it. */
class s_2<T>(var a: ProviderHandler?) {
    var b: Any? = d

    fun interface ProviderHandler {
        fun b(provider: b_2<Any?>)
    }

    companion object {
        @JvmField
        val d: Any? = Any()
    }
}
