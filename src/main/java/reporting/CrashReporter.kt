/*
 * Tracks the crash reporter's readiness. prepare sets a volatile flag that other threads can read,
 * and readySignal is a future that completes once cached reports have been handed on.
 * CachedReports is the upload hook, and Settings carries an executor.
 */
package reporting

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/** The crash reporter's parts that act once the app settings are loaded. */
class CrashReporter(@JvmField val sender: CachedReports, @JvmField val settings: Settings) {
    /** Completes when the reporter has handed on its cached reports. */
    @JvmField
    val readySignal = CompletableFuture<Any?>()

    @Volatile
    var prepared = false
        private set

    /** Sends the reports kept from earlier runs; the app's upload side implements it. */
    fun interface CachedReports {
        fun sendCachedReports(executor: Any?, token: Any?)
    }

    class Settings(@JvmField val executor: Executor)

    companion object {
        /** Marks the reporter as having its settings, before cached reports go out. */
        @JvmStatic
        fun prepare(reporter: CrashReporter) {
            reporter.prepared = true
        }
    }
}
