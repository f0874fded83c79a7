/*
 * Turns SDP text into a session section plus one section per media line. Each line must read
 * type=value, and lines before the first m= line belong to the session.
 */
package rtsp

import parsing.ParserError

/** Parses an SDP session description (RFC 4566). */
object DescriptionParser {
    private val LINE = Regex("([a-z])=(.*)")

    @JvmStatic
    fun parse(text: String): SessionDescription {
        val session = SdpSection("")
        val media = ArrayList<SdpSection>()
        var section = session
        for (line in text.split(Regex("\r?\n"))) {
            // Skips blank lines, such as the one after a trailing line break.
            if (line.isEmpty()) continue
            val match = LINE.matchEntire(line) ?: throw ParserError.create("Malformed SDP line: $line", null)
            val (type, value) = match.destructured
            // An a= line splits at its first colon: a=rtpmap:96 H264/90000 maps rtpmap to "96
            // H264/90000", and a=recvonly maps recvonly to an empty value. A repeated type keeps
            // only its last value.
            when (type) {
                "m" -> section = SdpSection(value).also { media.add(it) }
                "a" -> section.attributes[value.substringBefore(':')] = value.substringAfter(':', "")
                else -> section.fields[type[0]] = value
            }
        }
        return SessionDescription(session, media)
    }
}

/** An SDP description: the session-level section, then one section per "m=" line. */
class SessionDescription(val session: SdpSection, val media: List<SdpSection>)

/** One SDP section: its "m=" value (empty for the session), its other fields by type and its attributes. */
class SdpSection(val mediaLine: String) {
    val fields = LinkedHashMap<Char, String>()
    val attributes = LinkedHashMap<String, String>()
}
