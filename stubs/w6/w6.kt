// Stand-in for a result future: the same completion as c8.i_2, with b for the value and a for the Exception.
package w6

class h_2<T> : c8.i_2<T>() {
    fun b(result: Any?) = j(result)

    fun a(error: Exception) = k(error)
}
