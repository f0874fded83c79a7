/*
 * Sends message lists to the script side over a named messenger channel. InstanceCodec turns the
 * list into a JSON array, the messenger carries the bytes, and the reply is decoded back into a
 * list for the IndexedCallback.
 */
package common

import channels.ChannelMessenger
import org.json.JSONArray
import tasks.IndexedCallback
import webview.InstanceManager
import java.nio.ByteBuffer

/** A named channel to the app's script side: it encodes each message list with [codec] and decodes the reply. */
class MessageChannel(
    private val messenger: ChannelMessenger, private val name: String, codec: Any?,
    @Suppress("unused") private val taskQueue: ChannelHandle?
) {
    /**
     * The cast fails at construction if codec is not an InstanceCodec.
     */
    private val codec = codec as InstanceCodec

    fun send(message: List<Any?>, reply: IndexedCallback) =
        messenger.postBytesWithCallback(name, codec.encode(message)) { reply.onReply(codec.decode(it)) }
}

/** Encodes a message list as UTF-8 JSON; an object that [instances] holds goes as its identifier. */
class InstanceCodec(private val instances: InstanceManager) {
    fun encode(message: List<Any?>): ByteBuffer =
        ByteBuffer.wrap(JSONArray(message.map { instances.identifierOf(it) ?: it }).toString().toByteArray())

    fun decode(buffer: ByteBuffer?): List<Any?>? = buffer?.let {
        val array = JSONArray(Charsets.UTF_8.decode(it).toString())
        // JSON nulls become Kotlin null rather than JSONObject.NULL. A null reply buffer decodes
        // to null, not to an empty list.
        List(array.length()) { i -> if (array.isNull(i)) null else array.get(i) }
    }
}
