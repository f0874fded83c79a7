// Stand-in for androidx.work's worker base class: the foreground-info future and the result type.
package androidx.work

/**
 * getForegroundInfoAsync here gives a future that never completes, while androidx.work's default
 * gives one already failed with an IllegalStateException.
 */
open class ListenableWorker {
    /** A pending future; a worker that has foreground info sets it. */
    open fun getForegroundInfoAsync(): b5.k_2<Any?> = b5.k_2()

    abstract class Result
}
