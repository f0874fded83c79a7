/*
 * Converts microseconds to milliseconds by truncating division, so 1999 gives 1 and -1999 gives
 * -1.
 */
package util

/** Media time conversions; the unset time (-9223372036854775807) stays unset. */
object MediaUtil {
    const val TIME_UNSET = -9223372036854775807L

    @JvmStatic
    fun usToMs(timeUs: Long): Long = if (timeUs == TIME_UNSET) timeUs else timeUs / 1000
}
