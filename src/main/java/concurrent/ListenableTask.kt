/*
 * Lets a running task be cancelled through one method, optionally interrupting it.
 */
package concurrent

/** A running task that can be cancelled. */
fun interface ListenableTask {
    fun cancel(mayInterrupt: Boolean)
}
