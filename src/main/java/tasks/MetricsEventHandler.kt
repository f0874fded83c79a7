/*
 * Static entry points that pass each playback error, metrics or state event straight to the
 * handler's PlaybackSession. Callers that hold only a MetricsEventHandler can report without
 * reaching the session, and nothing is buffered or filtered on the way.
 */
package tasks

import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackSession
import android.media.metrics.PlaybackStateEvent

/** Reports playback events to the platform metrics session that it holds. */
open class MetricsEventHandler(@JvmField val session: PlaybackSession) {
    companion object {
        @JvmStatic
        fun reportErrorEvent(handler: MetricsEventHandler, event: PlaybackErrorEvent) =
            handler.session.reportPlaybackErrorEvent(event)

        @JvmStatic
        fun reportMetrics(handler: MetricsEventHandler, metrics: PlaybackMetrics) =
            handler.session.reportPlaybackMetrics(metrics)

        @JvmStatic
        fun reportStateEvent(handler: MetricsEventHandler, event: PlaybackStateEvent) =
            handler.session.reportPlaybackStateEvent(event)
    }
}
