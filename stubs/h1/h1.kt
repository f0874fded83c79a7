// Stand-in for the player's analytics events (c_2) and its platform-metrics reporter (h_2, the same as
// tasks.MetricsEventHandler).
package h1

import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackSession
import android.media.metrics.TrackChangeEvent
import tasks.MetricsEventHandler

class c_2(val a: Int)

class h_2(session: PlaybackSession) : MetricsEventHandler(session) {
    companion object {
        @JvmStatic
        fun c(handler: h_2, event: NetworkEvent) = handler.session.reportNetworkEvent(event)

        @JvmStatic
        fun d(handler: h_2, event: TrackChangeEvent) = handler.session.reportTrackChangeEvent(event)
    }
}
