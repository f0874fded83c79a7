/*
 * WorkProcessor passes each outcome unchanged to its ExecutionListener, so what a reschedule flag
 * leads to is up to the listener. WorkRunner carries the TaskFuture that holds its state.
 */
package work

import common.WorkId
import futures.TaskFuture

/** Tells [listener] the outcome of each piece of work. */
class WorkProcessor(private val listener: ExecutionListener) {
    fun onExecuted(id: WorkId, needsReschedule: Boolean) = listener.onExecuted(id, needsReschedule)
}

fun interface ExecutionListener {
    fun onExecuted(id: WorkId, needsReschedule: Boolean)
}

/** Runs one piece of work; [future] is its state. */
class WorkRunner(@JvmField val future: TaskFuture)
