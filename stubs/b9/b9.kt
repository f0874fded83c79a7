// Stand-in for the dependency container's provider interface.
package b9

fun interface b_2<T> {
    fun get(): T
}
