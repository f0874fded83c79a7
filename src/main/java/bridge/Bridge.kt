/*
 * Holds the script bridge's small types. ConsoleClient only carries its adapter. ReplyHandler logs
 * a failed reply's exception as a warning with its tag and ignores a success. StateListener names
 * the engine-status consumer.
 */
package bridge

import android.util.Log
import jsengine.EngineStatus
import support.ProxyApi
import util.ValueConsumer

/** The console-message side of the script bridge; it sends through its [adapter]. */
class ConsoleClient(@JvmField val adapter: ProxyApi)

/** Receives the result of a message sent to the script side, [tag] telling which; a failure is logged. */
class ReplyHandler(private val tag: Int) {
    fun onReply(result: Result<Unit>) {
        result.exceptionOrNull()?.let { Log.w("ReplyHandler", "Reply $tag failed", it) }
    }
}

/** Hears the script engine's status. */
typealias StateListener = ValueConsumer<EngineStatus>
