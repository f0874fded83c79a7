/*
 * Drives an RTSP client connection through its request sender and answers it with server replies
 * fed through ActionRunnable type 19. The tests then check what the connection wrote to an
 * in-memory stream and what reached its error and start callbacks. All tests share the out buffer.
 * request() clears the buffer after sending and written() clears it after reading, so assertions
 * see only what the connection wrote in reaction to the latest reply. CSeq values come from the
 * sender's counter, so a reply must quote the number request() returned to be matched.
 */
package rtsp

import android.net.Uri
import android.os.Looper
import androidx.datastore.preferences.protobuf.l_2
import collect.CompactMap
import collect.FixedList
import common.ClientHandle
import common.TaggedPair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tasks.ActionRunnable
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RtspMessageTest {
    /**
     * Collects every byte the connection sends. The helpers reset it, so each check sees only the
     * newest output.
     */
    private val out = ByteArrayOutputStream()
    private val errors = ArrayList<String>()
    private val causes = ArrayList<Throwable?>()
    /**
     * Stays null until a PLAY reply is handled. It then holds the start position in milliseconds
     * and the per-track timings.
     */
    private var started: Pair<Long, FixedList<TrackTiming>>? = null
    private var described: TaggedPair? = null
    private var paused = false
    /**
     * A var, so tests that need credentials in the URI can swap in a fresh connection. Later
     * replies then reach the new one, because receive() reads conn each time.
     */
    private var conn = connect("rtsp://host/movie")

    /**
     * The error callback appends to two lists at once, so errors[i] always pairs with causes[i].
     */
    private fun connect(uri: String) = MusicServiceConnection(
        out, Uri.parse(uri), { message, cause -> errors.add(message); causes.add(cause) },
        { startMs, timings -> started = startMs to timings }, "ua"
    )

    /** Sends a request with [headers] (name, value, ...) and returns its CSeq. */
    private fun request(method: Int, vararg headers: String): Int {
        val sender = conn.requestSender
        // headers alternates names and values, so half its size is the entry count. For example,
        // ("Transport", "RTP/AVP/TCP") gives 1 entry.
        sender.send(sender.buildRequest(method, conn.sessionId, CompactMap.create(headers.size / 2, arrayOf(*headers), null), conn.uri))
        // Clearing here keeps the request itself out of written().
        out.reset()
        // The counter has already moved past the CSeq just used. The first request goes out as
        // CSeq 0 and leaves number at 1, which is why every follow-up request in these tests
        // carries CSeq 1.
        return sender.number - 1
    }

    private fun receive(vararg lines: String) {
        // Only the DESCRIBE and PAUSE callbacks are overridden, to record what arrived. Every
        // other reply takes the ClientHandle's own path.
        val handle = object : ClientHandle(conn) {
            override fun onDescribeResponse(response: TaggedPair) { described = response }
            override fun onPauseResponse() { paused = true }
        }
        // The empty string ends the header block. Lines after it form the body, as the SDP lines
        // in describeResponseHandsOnDescription show.
        ActionRunnable(19, handle, FixedList.copyOf(lines.asList())).run()
    }

    private fun written() = out.toString().also { out.reset() }

    @Test
    fun methodNumbers() {
        // These are the method numbers that request() takes as its first argument.
        assertEquals(listOf(2, 4, 5, 6, 10), listOf("DESCRIBE", "OPTIONS", "PAUSE", "PLAY", "SETUP").map(MessageUtil::parseMethod))
        // Round-tripping every number from 1 to 12 checks that names and numbers map one to one.
        for (method in 1..12) assertEquals(method, MessageUtil.parseMethod(MessageUtil.methodName(method)))
        // Spaces after commas are ignored, and the server's order is kept.
        assertEquals(listOf(4, 2, 12), MessageUtil.parsePublicHeader("OPTIONS, DESCRIBE,TEARDOWN"))
    }

    @Test
    fun optionsResponseSendsDescribeAndUnknownCSeqIsDropped() {
        val cseq = request(4)
        // Header names are matched case-insensitively ('cseq', 'PUBLIC'). Because DESCRIBE is
        // listed, the client sends a DESCRIBE using the next CSeq, 1.
        receive("RTSP/1.0 200 OK", "cseq: $cseq", "PUBLIC: OPTIONS, DESCRIBE, SETUP", "")
        assertEquals("DESCRIBE rtsp://host/movie RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: ua\r\nAccept: application/sdp\r\n\r\n", written())
        receive("RTSP/1.0 200 OK", "CSeq: $cseq", "")
        // Neither a repeat of the answered CSeq nor the unknown 99 writes anything or reports an
        // error.
        receive("RTSP/1.0 200 OK", "CSeq: 99", "")
        assertEquals("", written())
        assertTrue(errors.isEmpty())
    }

    @Test
    fun optionsWithoutDescribeFails() {
        receive("RTSP/1.0 200 OK", "CSeq: ${request(4)}", "Public: OPTIONS, SETUP", "")
        assertEquals(listOf("DESCRIBE not supported."), errors)
    }

    @Test
    fun describeResponseHandsOnDescription() {
        val cseq = request(2, "Accept", "application/sdp")
        receive("RTSP/1.0 200 OK", "CSeq: $cseq", "Content-Type: application/sdp", "", "v=0", "s=Talk", "m=audio 0 RTP/AVP 96", "a=control:trackID=1")
        // second holds the parsed SDP body and first holds the reply headers.
        val description = described!!.second as SessionDescription
        // Session fields are keyed by the SDP line letter, and media attributes are split at the
        // first colon of 'a=control:trackID=1'.
        assertEquals("Talk", description.session.fields['s'])
        assertEquals("trackID=1", description.media.single().attributes["control"])
        assertEquals("application/sdp", (described!!.first as HeaderSet).value("content-type"))
    }

    @Test
    fun setupResponseTakesSessionAndContinues() {
        val cseq = request(10, "Transport", "RTP/AVP/TCP;interleaved=0-1")
        receive("RTSP/1.0 200 OK", "CSeq: $cseq", "Session: abc;timeout=30", "Transport: RTP/AVP/TCP;interleaved=0-1", "")
        // After SETUP the state is 1. A PLAY reply then moves it to 2.
        assertEquals(1, conn.state)
        // timeout=30 seconds becomes 30,000 ms. A Session header without a timeout falls back to
        // 60,000 ms, as the last assertion shows.
        assertEquals(30_000L, conn.sessionTimeoutMs)
        // The PLAY that follows carries the bare session id, without ';timeout', and asks to start
        // from npt=0.000-.
        assertEquals("PLAY rtsp://host/movie RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: ua\r\nSession: abc\r\nRange: npt=0.000-\r\n\r\n", written())
        assertEquals(60_000L, MessageUtil.parseSessionHeader("abc").timeoutMs)
    }

    @Test
    fun playResponseStartsPlaybackAndKeepAlive() {
        // Setting state 1 directly skips the SETUP exchange.
        conn.state = 1
        receive("RTSP/1.0 200 OK", "CSeq: ${request(6)}", "Range: npt=5-", "RTP-Info: url=trackID=1;seq=7;rtptime=900", "")
        assertEquals(2, conn.state)
        // npt=5- means a start at 5 seconds, which is reported as 5000 ms.
        assertEquals(5000L, started!!.first)
        val timing = started!!.second.single()
        assertEquals("rtsp://host/movie/trackID=1" to 7, timing.uri.toString() to timing.sequenceNumber)
        // No keep-alive is written during the first 29,999 ms of main-looper time. An OPTIONS
        // request appears at exactly 30,000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29_999))
        assertEquals("", written())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertTrue(written().startsWith("OPTIONS rtsp://host/movie RTSP/1.0\r\nCSeq: 1\r\n"))
        // With no Range header and an unparsable seq, the start callback still fires, with start 0
        // and no track timings.
        receive("RTSP/1.0 200 OK", "CSeq: ${request(6)}", "RTP-Info: url=trackID=1;seq=x", "")
        assertEquals(0L to true, started!!.first to started!!.second.isEmpty())
    }

    @Test
    fun pauseResponse() {
        receive("RTSP/1.0 200 OK", "CSeq: ${request(5)}", "")
        assertTrue(paused)
    }

    @Test
    fun redirectResendsDescribe() {
        // A 302 with Location takes the user info from the new URI. DESCRIBE is resent to that
        // URI, with the credentials left out of the request line.
        receive("RTSP/1.0 302 Moved Temporarily", "CSeq: ${request(2)}", "Location: rtsp://u:p@other/film", "")
        assertEquals("u", conn.userInfo!!.username)
        assertEquals("DESCRIBE rtsp://other/film RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: ua\r\nAccept: application/sdp\r\n\r\n", written())
        // A redirect without a Location header is reported as an error instead of being followed.
        receive("RTSP/1.0 301 Moved Permanently", "CSeq: ${request(2)}", "")
        assertEquals(listOf("Redirection without new location."), errors)
        conn = connect("rtsp://u:p@host/movie")
        // Redirecting to a URI with no user info clears the credentials that came from the
        // original URI.
        receive("RTSP/1.0 302 Found", "CSeq: ${request(2)}", "Location: rtsp://other/film", "")
        assertEquals(null, conn.userInfo)
    }

    @Test
    fun unauthorizedRetriesOnce() {
        conn = connect("rtsp://u:p@host/movie")
        val cseq = request(2)
        // Both Basic and Digest are offered. The retry that follows answers with Digest, using the
        // realm and nonce from the challenge and the URI without credentials.
        receive("RTSP/1.0 401 Unauthorized", "CSeq: $cseq", "WWW-Authenticate: Basic realm=\"r\"", "WWW-Authenticate: Digest realm=\"r\", nonce=\"n\"", "")
        assertTrue(written().contains("\r\nCSeq: 1\r\nUser-Agent: ua\r\nAuthorization: Digest username=\"u\", realm=\"r\", nonce=\"n\", uri=\"rtsp://host/movie\", response=\""))
        // A second 401, answering the retry's CSeq 1, is not retried again; it is reported as
        // method and status.
        receive("RTSP/1.0 401 Unauthorized", "CSeq: 1", "WWW-Authenticate: Basic realm=\"r\"", "")
        assertEquals(listOf("DESCRIBE 401"), errors)
    }

    @Test
    fun unsupportedUdpTransport() {
        // A 461 for a UDP transport is reported as 'SETUP 461', with a TransportException as its
        // cause.
        receive("RTSP/1.0 461 Unsupported Transport", "CSeq: ${request(10, "Transport", "RTP/AVP;unicast")}", "")
        assertEquals(listOf("SETUP 461"), errors)
        assertTrue(causes.single() is TransportException)
    }

    @Test
    fun otherStatusAndParserErrorsAreDispatched() {
        // Statuses without special handling are reported as the method name and the code.
        receive("RTSP/1.0 404 Not Found", "CSeq: ${request(2)}", "")
        // A 200 reply to SETUP that lacks a Session header fails in the parser, and the failure is
        // reported through the same callback.
        receive("RTSP/1.0 200 OK", "CSeq: ${request(10, "Transport", "RTP/AVP/TCP")}", "")
        assertEquals("DESCRIBE 404", errors[0])
        assertTrue(errors[1].endsWith("Missing mandatory session or transport header"))
        assertTrue(causes.all { it is l_2 })
    }

    @Test
    fun serverRequestIsRefused() {
        // The server's request is answered 405, echoing its CSeq 7 and the current session. The
        // counter then jumps from 5 to 8, one past the server's CSeq.
        conn.sessionId = "abc"
        conn.requestSender.number = 5
        receive("ANNOUNCE rtsp://host/movie RTSP/1.0", "CSeq: 7", "")
        assertEquals("RTSP/1.0 405 Method Not Allowed\r\nCSeq: 7\r\nUser-Agent: ua\r\nSession: abc\r\n\r\n", written())
        assertEquals(8, conn.requestSender.number)
    }
}
