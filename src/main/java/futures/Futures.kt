/*
 * A future's state lives in one volatile field that any thread can read without locking.
 */
package futures

/** The value a [TaskFuture] holds once cancelled. */
class CancelledFutureState

/** A future's state: null while running, then its result or a [CancelledFutureState]. */
class TaskFuture {
    @Volatile @JvmField var value: Any? = null
}
