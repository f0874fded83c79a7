/*
 * A single-method interface, so both Kotlin and Java lambdas can implement it.
 */
package util

/** Takes values that are handed to it. */
fun interface ValueConsumer<T> {
    fun accept(value: T)
}
