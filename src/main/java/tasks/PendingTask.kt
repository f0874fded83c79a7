/*
 * Declares the holder for a finished task, plus the interfaces for code that reacts to
 * cancellation, failure, success or loaded settings.
 */
package tasks

/** A task's result, once it is complete. */
class PendingTask(@JvmField val result: Any?)

interface CancelListener {
    fun signal()
}

interface FailureListener {
    fun onFailure(exception: Exception)
}

interface SuccessListener {
    fun onSuccess(taskSnapshot: Any?)
}

/** Continues once the app settings are loaded. */
interface ResultContinuation {
    fun onAppSettingsLoaded(settings: Any?): PendingTask
}
