/*
 * A single-method interface, so a lambda can serve as a one-argument callback.
 */
package functions

/** A callback of one argument with a result. */
fun interface UnaryCallback {
    fun invoke(arg: Any?): Any?
}
