/*
 * Links a player to its analytics output. AnalyticsCollector stamps each event with the current
 * elapsedRealtime and a media period, then passes the time, an event id and the event callback to
 * one AnalyticsListener. readingPeriod is volatile, so other threads can read the period the
 * player is reading.
 */
package player

import android.os.SystemClock
import source.PeriodId
import tasks.IndexedCallback

/** The app's handle on a [Player]. */
class PlayerWrapper(@JvmField val player: Player)

class Player(@JvmField val analyticsCollector: AnalyticsCollector)

/** Counters that the player reports; synchronizing on them brings them up to date first. */
class MetadataHolder

/** Which media periods the player is at. */
class PeriodQueue {
    @Volatile @JvmField var readingPeriod: PeriodId? = null
}

/** When, and in which period, an analytics event happened. */
class EventTime(@JvmField val realtimeMs: Long, @JvmField val period: PeriodId)

/** Hears the player's analytics events. */
fun interface AnalyticsListener {
    fun onEvent(eventTime: EventTime, eventId: Int, event: IndexedCallback)
}

/** Stamps the player's analytics events and hands them to [listener]. */
class AnalyticsCollector(@JvmField val periodQueue: PeriodQueue, private val listener: AnalyticsListener) {
    fun createEventTime(period: PeriodId) = EventTime(SystemClock.elapsedRealtime(), period)
    fun sendEvent(eventTime: EventTime, eventId: Int, event: IndexedCallback) = listener.onEvent(eventTime, eventId, event)
}
