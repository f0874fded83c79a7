/*
 * Drives an RTSP client session over one output stream. RequestSender builds each request with the
 * next CSeq, the user agent, the current session id and, once authInfo holds a parsed challenge,
 * an Authorization header. It then records the request in pendingRequests and writes it as
 * CRLF-joined lines. continueSetup sends one SETUP per call from setupQueue, and PLAY once the
 * queue is empty. KeepAliveMonitor resends OPTIONS on a handler timer.
 */
package rtsp

import android.net.Uri
import android.os.Handler
import android.os.Looper
import builders.HeaderBuilder
import collect.CompactMap
import collect.FixedList
import reports.LineJoiner
import util.MediaUtil
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayDeque
import java.util.Locale

/**
 * One RTSP session's client state (state -1 closed, 0 init, 1 ready, 2 playing). Requests go out as lines on
 * [messageChannel] and wait in [pendingRequests] under their CSeq until the response comes.
 */
class MusicServiceConnection(
    output: OutputStream,
    var uri: Uri,
    val sessionListener: SessionListener,
    val playbackListener: PlaybackListener,
    val userAgent: String?
) {
    var state = 0
    var userInfo: UserInfo? = MessageUtil.parseUserInfo(uri)
    var sessionId: String? = null
    var receivedAuthChallenge = false
    lateinit var authInfo: AuthInfo
    var keepAliveMonitor: KeepAliveMonitor? = null
    var sessionTimeoutMs = 60_000L
    var pendingSeekPositionUs = MediaUtil.TIME_UNSET
    val pendingRequests = HashMap<Int, RtspRequest>()

    /** Tracks still to SETUP: their control URI and the Transport header to ask for. */
    val setupQueue = ArrayDeque<Pair<Uri, String>>()
    val messageChannel = LineChannel(output)
    val requestSender = RequestSender()

    /** Sends SETUP for the next queued track, or PLAY once every track is set up. */
    fun continueSetup() {
        // poll returns null on an empty queue, and that null is what switches from SETUP (method
        // 10) to PLAY.
        val track = setupQueue.poll()
        requestSender.send(
            if (track != null) {
                requestSender.buildRequest(10, sessionId, CompactMap.create(1, arrayOf("Transport", track.second), null), track.first)
            } else {
                val startUs = if (pendingSeekPositionUs == MediaUtil.TIME_UNSET) 0 else pendingSeekPositionUs
                // Locale.US keeps the decimal point a dot. A pending seek of 2500000 us gives
                // npt=2.500-, and no pending seek gives npt=0.000-.
                val range = String.format(Locale.US, "npt=%.3f-", startUs / 1e6)
                requestSender.buildRequest(6, sessionId, CompactMap.create(1, arrayOf("Range", range), null), uri)
            }
        )
    }

    /** Builds requests with the next CSeq and writes them to the [messageChannel]. */
    inner class RequestSender {
        /** The next CSeq. */
        var number = 0
        private var lastRequest: RtspRequest? = null

        /** The connection this sender belongs to. */
        val second get() = this@MusicServiceConnection

        fun buildRequest(method: Int, sessionId: String?, headers: CompactMap<String, String>, uri: Uri): RtspRequest {
            // number++ hands out CSeq 0, 1, 2 and so on, one per built request. HeaderBuilder
            // places CSeq, User-Agent and Session before the caller's headers.
            val builder = HeaderBuilder(number++, userAgent, sessionId)
            for (i in headers.keys.indices) builder.add(headers.keys[i], headers.values[i])
            val target = if (uri.userInfo == null) uri
            else uri.buildUpon().encodedAuthority(uri.encodedAuthority!!.substringAfter('@')).build()
            val user = userInfo
            // Authorization needs both credentials from the URI and a parsed challenge; until a
            // challenge arrives, requests go out without it.
            if (user != null && ::authInfo.isInitialized) {
                builder.add("Authorization", authInfo.authorization(user, method, target))
            }
            // extraHeaders keeps only the caller's headers, so a retry can rebuild the request
            // with a new CSeq and the current credentials.
            return RtspRequest(target, method, HeaderSet(builder), headers)
        }

        fun send(request: RtspRequest) {
            // buildRequest always sets CSeq, so this lookup and parse succeed for any request it
            // built.
            pendingRequests[request.headers.value("CSeq")!!.toInt()] = request
            lastRequest = request
            val lines = ArrayList<String>()
            lines.add(MessageUtil.methodName(request.method) + " " + request.uri + " RTSP/1.0")
            val map = request.headers.headerMap
            // Writes one line per value, so a header with several values appears several times, in
            // insertion order.
            for (name in map.keyMap.keys) map.valuesFor(name).forEach { lines.add("$name: $it") }
            // The two empty strings make the joined text end in CRLF CRLF, the blank line that
            // closes the header block; no body follows.
            lines.add("")
            lines.add("")
            messageChannel.send(lines)
        }

        /** Sends the last request again with a new CSeq and the current credentials. */
        fun retryLastRequest() {
            // Throws if nothing has been sent yet. The retry reuses the method, URI and extra
            // headers but takes the current session id.
            val request = lastRequest!!
            send(buildRequest(request.method, sessionId, request.extraHeaders, request.uri))
        }
    }

    /** Writes messages, given as lines, to the output stream. */
    class LineChannel(private val output: OutputStream) {
        fun send(lines: List<String>) {
            output.write(LineJoiner(MessageUtil.lineBreak).join(lines).toByteArray())
            output.flush()
        }
    }

    fun interface SessionListener {
        fun onSessionError(message: String, cause: Throwable?)
    }

    fun interface PlaybackListener {
        fun onPlaybackStarted(startMs: Long, timings: FixedList<TrackTiming>)
    }

    companion object {
        @JvmStatic
        fun dispatchRtspError(connection: MusicServiceConnection, error: IOException) {
            connection.sessionListener.onSessionError(error.message ?: error.toString(), error)
        }
    }
}

/** A request sent on a connection; [extraHeaders] are those beyond CSeq, User-Agent, Session and Authorization. */
class RtspRequest(val uri: Uri, val method: Int, val headers: HeaderSet, val extraHeaders: CompactMap<String, String>)

/** The SETUP response's error when the server refuses the (non-TCP) transport asked for. */
class TransportException(message: String) : IOException(message)

/** Keeps the session alive: sends OPTIONS every [intervalMs] once started. */
class KeepAliveMonitor(private val connection: MusicServiceConnection, private val intervalMs: Long) : Runnable {
    var started = false
    /**
     * Uses the creating thread's looper, or the main looper when that thread has none; each run
     * happens on that looper's thread.
     */
    val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    /**
     * Method 4 is OPTIONS with no extra headers. Each run reschedules itself, so it repeats every
     * intervalMs for as long as it stays posted.
     */
    override fun run() {
        val sender = connection.requestSender
        sender.send(sender.buildRequest(4, connection.sessionId, CompactMap.create(0, arrayOf(), null), connection.uri))
        handler.postDelayed(this, intervalMs)
    }
}
