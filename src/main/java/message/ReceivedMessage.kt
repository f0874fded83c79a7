/*
 * Holds either text or bytes from a page; each constructor leaves the other field null.
 */
package message

/** A message from a page's script: text, or an array buffer. */
class ReceivedMessage private constructor(@JvmField val data: String?, @JvmField val arrayBuffer: ByteArray?) {
    constructor(data: String?) : this(data, null)
    constructor(arrayBuffer: ByteArray?) : this(null, arrayBuffer)
}
