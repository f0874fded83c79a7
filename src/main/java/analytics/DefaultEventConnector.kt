/*
 * Forwards each logged analytics event, unchanged and without keeping state, to the sink given at
 * construction.
 */
package analytics

import android.os.Bundle

/** Hands analytics events to the sink that the app's analytics service supplies. */
class DefaultEventConnector(private val sink: EventSink) {
    fun interface EventSink {
        fun onEvent(origin: String, name: String, params: Bundle?)
    }

    fun logEvent(origin: String, name: String, params: Bundle?) = sink.onEvent(origin, name, params)
}
