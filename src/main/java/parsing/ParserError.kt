/*
 * An IOException for malformed peer input; create is a static factory that Java code can call.
 */
package parsing

import java.io.IOException

/** Malformed input from the other side of a connection. */
class ParserError(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        @JvmStatic
        fun create(message: String?, cause: Throwable?) = ParserError(message, cause)
    }
}
