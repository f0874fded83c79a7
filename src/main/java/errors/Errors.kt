/*
 * Builds an exception whose message joins code, message and details, then trims it, e.g. "E: m"
 * when details is empty.
 */
package errors

/** Errors for the script side's channel replies. */
object Errors {
    @JvmStatic
    fun create(code: String, message: String, details: String) = Exception("$code: $message $details".trim())
}
