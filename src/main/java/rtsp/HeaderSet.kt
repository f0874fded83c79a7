/*
 * Freezes a HeaderBuilder into an immutable header set. Each canonical name becomes a CompactMap
 * key whose value is a read-only list of that header's values, in the order the names were first
 * added. Lookups canonicalize the name first, so any casing finds the header.
 */
package rtsp

import builders.HeaderBuilder
import collect.ArrayFixedList
import collect.CompactMap
import collect.FixedList

/** Immutable RTSP headers; names are case-insensitive (RFC 2326 §4.2) and kept in canonical spelling. */
class HeaderSet(builder: HeaderBuilder) {
    /**
     * Flattens builder.values into alternating name and value-list entries, the layout that
     * CompactMap.create reads. Everything is copied, so later builder changes do not reach this
     * set.
     */
    val headerMap = HeaderMap(
        CompactMap.create(
            builder.values.size,
            builder.values.flatMap { listOf(it.key, FixedList.copyOf(it.value)) }.toTypedArray(),
            null
        )
    )

    /** The first value of header [name]. */
    fun value(name: String): String? = headerMap.valuesFor(canonicalName(name)).firstOrNull()

    companion object {
        // A case-insensitive match returns the spelling listed here: cseq and CSEQ both give CSeq,
        // while an unlisted name such as X-Foo stays as it is.
        private val NAMES = listOf(
            "Accept", "Accept-Encoding", "Accept-Language", "Allow", "Authorization", "Bandwidth", "Blocksize",
            "Cache-Control", "Conference", "Connection", "Content-Base", "Content-Encoding", "Content-Language",
            "Content-Length", "Content-Location", "Content-Type", "CSeq", "Date", "Expires", "From", "Host",
            "If-Modified-Since", "Last-Modified", "Location", "Proxy-Authenticate", "Proxy-Require", "Public",
            "Range", "Referer", "Require", "Retry-After", "RTP-Info", "Scale", "Session", "Server", "Speed",
            "Timestamp", "Transport", "Unsupported", "User-Agent", "Vary", "Via", "WWW-Authenticate"
        )

        /** The RFC 2326 spelling of a header name; other names stay as they are. */
        @JvmStatic
        fun canonicalName(name: String): String = NAMES.firstOrNull { it.equals(name, true) } ?: name
    }
}

/** Every value of each header, by canonical name. */
class HeaderMap(val keyMap: CompactMap<String, FixedList<String>>) {
    /**
     * A missing header yields the shared empty list, never null.
     */
    fun valuesFor(name: String): FixedList<String> = keyMap[name] ?: ArrayFixedList.EMPTY
}
