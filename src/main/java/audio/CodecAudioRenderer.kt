/*
 * Delivers audio renderer events to the app's listener. An EventTask carries one event value and a
 * numeric index. When run, it reads the listener from its EventDispatcher and calls the method
 * that the index selects. Being a Runnable, it runs on whichever thread it is posted to, such as
 * the dispatcher's handler. The typealiases only give other code its own names for these types.
 */
package audio

import android.os.Handler

/** The audio renderer's view from its callbacks: it hands events to the app's listener through [eventDispatcher]. */
class CodecAudioRenderer(@JvmField val eventDispatcher: EventDispatcher)

/** ActionRunnable's name for the same renderer value. */
typealias AudioRendererState = CodecAudioRenderer

/** Posts renderer events to [listener] on [handler]; without a handler, events are not dispatched. */
class EventDispatcher(@JvmField val handler: Handler?, @JvmField val listener: AudioRendererListener) {
    /** The same handler, under the name ActionRunnable reads. */
    val first: Handler? get() = handler
}

/** What the app implements to hear of the audio renderer's events. */
interface AudioRendererListener {
    fun onAudioSinkError(audioSinkError: Exception)
    fun onAudioTrackInitialized(audioTrackConfig: AudioTrackConfig)
}

/** The configuration of an audio track that the sink set up. */
class AudioTrackConfig

/** One event for the dispatcher's listener, chosen by [index]: 8 is a sink error, 2 an initialized track. */
class EventTask(private val dispatcher: EventDispatcher, private val value: Any?, private val index: Int) : Runnable {
    override fun run() {
        val listener = dispatcher.listener
        // An index other than 8 or 2 does nothing. The value is cast to the type the index
        // implies, so a mismatched value throws ClassCastException.
        when (index) {
            8 -> listener.onAudioSinkError(value as Exception)
            2 -> listener.onAudioTrackInitialized(value as AudioTrackConfig)
        }
    }
}

typealias AudioEventTask = EventTask
