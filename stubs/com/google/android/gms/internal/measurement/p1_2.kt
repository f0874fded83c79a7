// Stand-in for the measurement SDK's client: its event-listener pairs (c), the bound measurement
// service (f, null while unbound) and the queue of tasks for its worker thread.
package com.google.android.gms.internal.measurement

import events.EventListener

class p1_2(@JvmField val f: Service?) {
    @JvmField
    val c: MutableList<Any?> = ArrayList()

    @JvmField
    val queue: MutableList<Runnable> = ArrayList()

    /** Queues [task] for the worker thread. */
    fun c(task: c1_2) {
        synchronized(queue) { queue.add(task) }
    }

    interface Service {
        fun registerOnMeasurementEventListener(listener: m1_2)
    }
}

/** Stand-in for the interceptor that wraps an app's event listener. */
class m1_2(@JvmField val listener: EventListener)

/** Stand-in for the worker task that registers [interceptor] with the service once it is bound. */
class c1_2(private val client: p1_2, private val interceptor: m1_2, @JvmField val kind: Int) : Runnable {
    override fun run() {
        client.f?.registerOnMeasurementEventListener(interceptor)
    }
}
