/*
 * Turns a script-side reply list into a Kotlin Result and hands it to its ReplyHandler; the
 * one-argument constructor keeps only the index.
 */
package tasks

import bridge.ReplyHandler
import errors.Errors

/** An int-tagged callback; with a [handler] it turns a script-side reply into a result for it. */
class IndexedCallback(private val handler: ReplyHandler?, @JvmField val index: Int) {
    constructor(index: Int) : this(null, index)

    /** No reply means no connection; a reply of more than one item is an error: code, message, details. */
    fun onReply(reply: List<Any?>?) = handler!!.onReply(
        when {
            reply == null -> Result.failure(Errors.create("channel-error", "Unable to establish connection on channel.", ""))
            // For example, ["bad", "oops"] fails with code bad, message oops and empty details,
            // because a missing or null third item becomes "".
            reply.size > 1 -> Result.failure(Errors.create("${reply[0]}", "${reply[1]}", "${reply.getOrNull(2) ?: ""}"))
            else -> Result.success(Unit)
        }
    )
}
