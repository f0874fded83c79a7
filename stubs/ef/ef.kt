// Stand-in for a holder of the name callback y.
package ef

class e_2(val y: NameCallback) {
    fun interface NameCallback {
        fun b(name: String)
    }
}
