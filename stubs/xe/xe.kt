// Stand-in for a receiver of item lists.
package xe

fun interface g_2 {
    fun b(items: ArrayList<Any?>)
}
