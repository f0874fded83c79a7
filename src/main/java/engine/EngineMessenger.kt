/*
 * Dispatches each posted byte message to the one handler registered for its channel name, calling
 * that handler directly on the sender's thread. It hands out queue handles numbered 1, 2, 3 and so
 * on.
 */
package engine

import channels.MessageHandler
import channels.QueueOptions
import channels.ReplyCallback
import common.ChannelHandle
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Routes each message posted on a channel name to the handler set for that name. */
class EngineMessenger {
    private val handlers = ConcurrentHashMap<String, MessageHandler>()
    private val lastQueueId = AtomicInteger()

    fun createQueue(options: QueueOptions?): ChannelHandle? = ChannelHandle(lastQueueId.incrementAndGet())

    fun setHandler(channel: String, handler: MessageHandler?, queue: ChannelHandle?) {
        // A null handler unregisters the channel; a new handler replaces the old one.
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** With no handler on [channel], [callback] gets an empty reply. */
    fun send(channel: String, message: ByteBuffer?, callback: ReplyCallback?) {
        val handler = handlers[channel]
        if (handler == null) {
            callback?.reply(null)
            return
        }
        // A missing callback is replaced by one that ignores the reply, so a handler can always
        // call reply.
        handler.onMessage(message, callback ?: ReplyCallback {})
    }
}
