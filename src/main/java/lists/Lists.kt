/*
 * Builds a two-element read-only list from two values that may be null.
 */
package lists

object Lists {
    @JvmStatic
    fun of(first: Any?, second: Any?): List<Any?> = listOf(first, second)
}
