// Stand-in for the player library's utilities: a state holder and its posted update, a handler wrapper,
// the network-type receiver and listeners, and a state check.
package c1

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import app.ota.DispatchTask

/** A state B kept with the handler wrapper y that posts its updates. */
class c_2<T>(var B: Any?, val y: Any?)

/** An update of holder a to value b; what it does on the handler's thread is outside the project. */
class b_2(val a: c_2<*>, val b: Any?, val c: Int) : Runnable {
    override fun run() {}
}

/** Wraps handler a; c posts an update to it. */
class a0_2(val a: Handler) {
    fun c(update: b_2) {
        a.post(update)
    }
}

/** On API 31+ the display-info lookup that tells 4G from 5G is outside the project: it reports 4G (5). */
object r_2 {
    @JvmStatic
    fun a(context: Context, listener: u_2) = listener.c(5)
}

fun interface u_2 {
    fun c(state: Int)
}

/** Runs DispatchTask task 8 for listener b on each broadcast it receives. */
class t_2(val b: u_2, val c: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = DispatchTask(8, context, this).run()
}

fun interface f_2 {
    fun c()
}

object a_2 {
    @JvmStatic
    fun i(expression: Boolean) = util.Assertions.checkState(expression)
}
