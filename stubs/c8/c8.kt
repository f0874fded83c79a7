// Stand-in for the task library's thread settings (a_2) and task completion source (i_2).
package c8

import android.os.StrictMode

/** Thread priority c and an optional StrictMode policy d. */
class a_2(val c: Int, val d: StrictMode.ThreadPolicy?)

/** Completes with a value v (j) or an Exception e (k). */
open class i_2<T> {
    var v: Any? = null
    var e: Exception? = null

    fun j(result: Any?) {
        v = result
    }

    fun k(error: Exception) {
        e = error
    }
}
