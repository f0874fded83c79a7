/*
 * Wraps a value in a PendingTask that is already finished.
 */
package taskutils

import tasks.PendingTask

object TaskResults {
    /** A task already completed with [value]. */
    @JvmStatic
    fun forValue(value: Any?) = PendingTask(value)
}
