// Stand-in for the player's internals: the player with its listener set and analytics, playback info and
// update batches, the playlist timeline. The player engine itself is outside the project.
package g1

import w1.c0_2
import z0.b1_2
import z0.q0_2
import z0.q_2

/** Holds the player a. */
class b0(val a: Player = Player())

class Player {
    var x0: b1_2? = null
    val I = ListenerSet()
    var j0: q_2? = null
    val O = Analytics()
}

/** Delivers each flagged event (e) to its listeners. */
class ListenerSet {
    val listeners = ArrayList<(Int, Any?) -> Unit>()

    fun e(flag: Int, event: z_2) = listeners.forEach { it(flag, event) }
}

/** Sends analytics events (K) to its listeners; d.B is the reading period. */
class Analytics {
    val d = PeriodQueue()
    val listeners = ArrayList<(Any?, Int, Any?) -> Unit>()

    fun K(eventTime: Any?, id: Int, event: Any?) = listeners.forEach { it(eventTime, id, event) }

    fun J(): Any? = G(null)

    fun G(period: c0_2?): Any? = EventTime(period)
}

class PeriodQueue(var B: Any? = null)

data class EventTime(val period: c0_2?)

/** Playlist timeline of the child timelines h; periodOffsets gives each period's offset in its window. */
class j1_2(val h: Array<Any?>, private val periodOffsets: Map<Any?, Long> = emptyMap()) {
    fun p() = h.isEmpty()

    fun g(periodUid: Any?, period: Period) {
        period.e = periodOffsets[periodUid] ?: 0L
    }
}

class Period {
    var e = 0L
}

/** Period uid a; b() tells an ad period. */
data class PeriodId(val a: Any?, val ad: Boolean = false) {
    fun b() = ad
}

/** Playback info: timeline a, period b, discontinuity start d, position s. */
class e1_2(val a: j1_2, val b: PeriodId, val d: Long, val s: Long)

/** An update batch: a acknowledged operations, c a discontinuity with reason d, new info e. */
class j0_2(val a: Int, val c: Boolean, val d: Any?, val e: Any?)

/** Player state: a0 pending operations, z0_3 the playback info, L the media source holders; I applies new info. */
open class e0_2(@JvmField var a0: Int, var z0_3: e1_2, val L: List<Any?>) {
    var b0_2: Any? = null
    var c0 = false
    @JvmField
    var A0 = 0
    var B0 = 0L
    val K = Period()

    /**
     * Only stores info and ignores every other argument, while the player's own update also works
     * out the changes and notifies its listeners of them.
     */
    open fun I(info: e1_2, change: Int, positionDiscontinuity: Boolean, reason: Any?, positionUs: Long, index: Int) {
        z0_3 = info
    }
}

class d0_2 {
    var b: q0_2? = null
}

fun interface v_2 {
    fun apply(value: Any?): Any?
}

class z_2(val a: b1_2)

/** The counters that the player reports: the project's player.MetadataHolder. */
typealias f_2 = player.MetadataHolder

class g_2
