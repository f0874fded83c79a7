// Stand-in for a holder of the name callback y.
package ef

class e_2(val y: Y) {
    fun interface Y {
        fun b(name: String)
    }
}
