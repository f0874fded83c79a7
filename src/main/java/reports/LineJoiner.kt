/*
 * Puts the separator only between lines, never after the last one.
 */
package reports

/** Joins lines with a fixed separator. */
class LineJoiner(private val separator: String) {
    fun join(lines: List<String>): String = lines.joinToString(separator)
}
