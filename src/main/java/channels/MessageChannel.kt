/*
 * Declares the binary messenger contract. A sender posts a byte buffer under a channel name, and
 * the handler subscribed to that name receives it and answers through a ReplyCallback. The answer
 * reaches the sender's callback. Handlers may be tied to a task queue that createChannel makes.
 */
package channels

import common.ChannelHandle
import java.nio.ByteBuffer

/** A binary messenger: messages posted on a channel name reach the handler subscribed to that name. */
interface MessageChannel {
    fun createChannel(options: QueueOptions?): ChannelHandle?
    fun postBytes(channel: String, message: ByteBuffer?)
    fun postBytesWithCallback(channel: String, message: ByteBuffer?, callback: ReplyCallback?)
    fun subscribe(channel: String, handler: MessageHandler?)
    fun subscribeWithCallback(channel: String, handler: MessageHandler?, queue: ChannelHandle?)
}

/** The same messenger role, under the name ActionRunnable uses. */
typealias ChannelMessenger = MessageChannel

/** Receives the messages of one channel and answers each through [reply]. */
fun interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: ReplyCallback)
}

/** Receives the answer to a posted message; null is an empty reply. */
fun interface ReplyCallback {
    fun reply(reply: ByteBuffer?)
}

/** Options for a task queue that handlers may run on. */
class QueueOptions
