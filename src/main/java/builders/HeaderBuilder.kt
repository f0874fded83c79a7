/*
 * Collects header values for an RTSP message before HeaderSet freezes them. Each name is folded to
 * its canonical spelling, so differently cased names share one entry, and a repeated name keeps
 * every value in arrival order.
 */
package builders

import rtsp.HeaderSet
import util.Assertions

/** Collects RTSP header values under their canonical names, in the order the names first come. */
class HeaderBuilder(expectedSize: Int) {
    val values = LinkedHashMap<String, MutableList<String>>(expectedSize)

    /** Engine status that ActionRunnable type 20 hands to a state listener. */
    var state: Any? = null

    /** The headers every message carries: CSeq, then User-Agent and Session when given. */
    constructor(sequence: Int, userAgent: String?, sessionId: String?) : this(3) {
        add("CSeq", sequence.toString())
        if (userAgent != null) add("User-Agent", userAgent)
        if (sessionId != null) add("Session", sessionId)
    }

    fun add(name: String, value: String) {
        values.getOrPut(HeaderSet.canonicalName(name)) { ArrayList() }.add(value)
    }

    /** Adds lines of the form "Name: value". */
    fun addLines(lines: List<String>) {
        for (line in lines) {
            val colon = line.indexOf(':')
            // A line with no colon, or one that starts with a colon, has no name and is rejected
            // by checkArgument. The value may be empty, as in "Session:".
            Assertions.checkArgument(colon > 0)
            add(line.substring(0, colon).trim(), line.substring(colon + 1).trim())
        }
    }
}
