// Stand-in for a node that hands a value on to its next node b; d keeps the value it receives.
package ea

class h_2(val b: Any?) {
    var a: Any? = null

    fun d(value: Any?) {
        a = value
    }
}
