/*
 * Wraps an AtomicReference so a caller can read a value and swap it atomically, but only if it is
 * still the same instance the caller saw.
 */
package flow

import java.util.concurrent.atomic.AtomicReference

/** An atomic cell whose compareAndSet compares by identity. */
class StateCell(initial: Any?) {
    private val ref = AtomicReference(initial)
    val value: Any? get() = ref.get()
    fun compareAndSet(expect: Any?, update: Any?) = ref.compareAndSet(expect, update)
}

object StateCells {
    @JvmStatic
    fun create(initial: Any?) = StateCell(initial)
}
