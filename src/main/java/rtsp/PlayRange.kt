/*
 * Parses RTSP Range and RTP-Info header values into plain objects, throwing ParserError on
 * anything it does not recognise. PlayRange keeps only the start of the range, in microseconds.
 * TrackTiming.parseList gives one entry per comma-separated track.
 */
package rtsp

import android.net.Uri
import collect.FixedList
import parsing.ParserError

/** The start of an npt Range header (RFC 2326 §3.6, §12.29). */
class PlayRange(val startUs: Long) {
    companion object {
        @JvmField
        val defaultRange = PlayRange(0)

        /** "npt=now-", "npt=12.5-20" or "npt=0:01:02.5-". */
        @JvmStatic
        fun parse(header: String): PlayRange {
            if (!header.startsWith("npt=")) throw ParserError.create("Unsupported range $header", null)
            val start = header.substring(4).substringBefore('-')
            if (start == "now") return defaultRange
            val seconds = start.split(':').fold(0.0) { total, part -> total * 60 + part.toDouble() }
            return PlayRange((seconds * 1_000_000).toLong())
        }
    }
}

/** One track's entry in an RTP-Info header (RFC 2326 §12.33); -1 where a value is absent. */
class TrackTiming(val uri: Uri, val sequenceNumber: Int, val rtpTimestamp: Long) {
    companion object {
        /** Relative track URLs are taken below [sessionUri]. */
        @JvmStatic
        fun parseList(sessionUri: Uri, header: String): FixedList<TrackTiming> = FixedList.copyOf(
            header.split(",").map { entry ->
                var uri: Uri? = null
                var sequence = -1
                var time = -1L
                // An empty header, or a stray ';', yields an empty parameter, which falls to else
                // and throws.
                for (param in entry.split(";")) {
                    val name = param.substringBefore('=').trim()
                    // Only the first '=' splits, so "url=trackID=1" keeps "trackID=1" as the
                    // value. A parameter with no '=' gets an empty value.
                    val value = param.substringAfter('=', "").trim()
                    when (name) {
                        "url" -> uri = Uri.parse(value).let {
                            // A value with no scheme is appended, as already encoded, to the path
                            // of the session URI.
                            if (it.scheme != null) it else sessionUri.buildUpon().appendEncodedPath(value).build()
                        }
                        "seq" -> sequence = value.toIntOrNull() ?: throw ParserError.create(param, null)
                        "rtptime" -> time = value.toLongOrNull() ?: throw ParserError.create(param, null)
                        else -> throw ParserError.create(param, null)
                    }
                }
                TrackTiming(uri ?: throw ParserError.create("RTP-Info without url: $entry", null), sequence, time)
            }
        )
    }
}
