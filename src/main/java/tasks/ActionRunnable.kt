/*
 * Runs one of many unrelated small actions on whatever thread executes it, chosen by the integer
 * type given at construction. Each branch casts receiver and payload to the types that action
 * needs, so a wrong pairing fails with ClassCastException when run, not when built. Most branches
 * forward to a single call. The larger ones update a stored user id under a lock, handle one
 * incoming RTSP message against the connection's pending requests, and read an evaluation result
 * into a completer. Any type outside 0 to 27 falls through to applying a typeface.
 */
package tasks

import android.app.job.JobParameters
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Typeface
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log

import app.messaging.MultiRoleAdapter

import androidx.datastore.preferences.protobuf.l_2
import androidx.lifecycle.b0

import audio.AudioEventTask
import audio.AudioRendererState
import audio.AudioTrackConfig

import bridge.ConsoleClient
import bridge.ReplyHandler
import bridge.StateListener

import builders.HeaderBuilder

import callbacks.ResultCallbackWrapper

import channels.ChannelMessenger

import collect.ArrayFixedList
import collect.CompactMap
import collect.FixedList
import collect.ListBuilder

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging
import com.unity3d.services.store.core.api.Store

import common.ClientHandle
import common.MessageChannel
import common.TaggedPair
import common.WorkId

import completion.ResultCompleter

import concurrent.ListenableTask

import consumers.StatusConsumer

import crashutil.TextUtil

import errors.Errors

import extract.OutputInfo

import failures.ResultFailure

import fonts.FontRequestHandler

import futures.CancelledFutureState

import installations.InstallationSource

import jsengine.EngineConnection
import jsengine.EngineStatus
import jsengine.EvaluationFailure
import jsengine.EvaluationTask

import lists.Lists

import metadata.MetadataStore

import parsing.ParserError

import player.MetadataHolder
import player.PlayerWrapper

import playlists.PlaylistBundle

import priority.UploadPriority

import replies.ReplyAdapter

import reports.LineJoiner
import reports.ReportCore
import reports.SettingsStore

import requests.MessageParts

import rtsp.DescriptionParser
import rtsp.HeaderSet
import rtsp.KeepAliveMonitor
import rtsp.MessageUtil
import rtsp.MusicServiceConnection
import rtsp.PlayRange
import rtsp.TrackTiming
import rtsp.TransportException

import sending.ReportSender

import sizing.SizeLimitException

import source.PeriodId
import source.SourceController

import stats.StatEntry

import streaming.StreamChunk
import streaming.StreamLoader

import streams.AssetReader

import transport.TransportHub

import util.Assertions
import util.MediaUtil
import util.ValueConsumer

import values.ValueSource

import webview.InstanceManager
import webview.JsChannel

import work.WorkProcessor
import work.WorkRunner

import java.io.IOException
import java.util.Locale
import java.util.concurrent.CountDownLatch

// 任务执行器，根据任务类型进行不同的处理
class ActionRunnable(
    val type: Int, val receiver: Any?, val payload: Any?
) : Runnable {

    /**
     * Branches use return to leave run early, so no code after the when runs for that case.
     */
    override fun run() {
        when (type) {
            0 -> {
                // Types 0, 1 and 2 differ only in the event kind they pass, and the handler is
                // passed explicitly to MetricsEventHandler's static report method.
                val handler = receiver as MetricsEventHandler
                val errorEvent = payload as PlaybackErrorEvent
                MetricsEventHandler.reportErrorEvent(handler, errorEvent)
            }
            1 -> {
                val handler = receiver as MetricsEventHandler
                val metrics = payload as PlaybackMetrics
                MetricsEventHandler.reportMetrics(handler, metrics)
            }
            2 -> {
                val handler = receiver as MetricsEventHandler
                val stateEvent = payload as PlaybackStateEvent
                MetricsEventHandler.reportStateEvent(handler, stateEvent)
            }
            3 -> {
                val store = receiver as SettingsStore
                val key = payload as String
                // Writes false under the key carried as payload; the key is chosen by whoever
                // built this runnable.
                store.set(key, false)
            }
            4 -> {
                val reportCore = receiver as ReportCore
                val userId = payload as String
                val metadata = reportCore.controller.metadata
                val sanitized = TextUtil.truncate(1024, userId)
                val reference = metadata.userIdRef
                // The check and the set happen under the same lock, so two threads with the same
                // user id cannot both mark it changed. The comparison uses the value after
                // TextUtil.truncate, not the raw user id.
                synchronized(reference) {
                    val current = reference.reference
                    // 值未变化时不再写入
                    if (sanitized == current) {
                        // This return leaves run, so the disk write below is skipped when the
                        // stored value is unchanged.
                        return
                    }
                    reference.set(sanitized, true)
                }
                // The write task is submitted after the lock is released, so the lock covers only
                // the compare and set, not the disk work.
                metadata.executors.diskWriter.submit(b0(metadata, 26))
            }
            // FirebaseMessaging
            5 -> {
                val messaging = receiver as FirebaseMessaging
                val task = payload as ResultCallbackWrapper<String>
                try {
                    // The wrapper gets either the token or the exception, and nothing thrown here
                    // escapes to the executing thread.
                    val token = messaging.a()
                    task.setResult(token)
                } catch (exception: Exception) {
                    task.setError(exception)
                }
            }
            6 -> {
                val source = receiver as InstallationSource
                val task = payload as ResultCallbackWrapper<String>
                try {
                    // Same pattern as type 5: the id or the failure is handed to the wrapper,
                    // never thrown out of run.
                    val id = source.loadId()
                    task.setResult(id)
                } catch (exception: Exception) {
                    task.setError(exception)
                }
            }
            //JavaScriptAndroidConsoleMessageHandler
            7 -> {
                val client = receiver as ConsoleClient
                val message = payload as String
                val adapter = client.adapter
                val reply = ReplyHandler(0)
                val messenger = adapter.api().messenger as ChannelMessenger
                val codec = adapter.api().getCodec()
                // Sends client and message as a two-element list; the receiving side must listen
                // on exactly this channel name, or the message gets no answer.
                MessageChannel(
                    messenger,
                    "dev.flutter.pigeon.javascript_android.JavaScriptAndroidConsoleMessageHandler.onMessage",
                    codec, null
                ).send(Lists.of(client, message), IndexedCallback(reply, 29))
            }
            8 -> {
                val pair = receiver as TaggedPair
                synchronized(payload as MetadataHolder) {}
                val wrapper = pair.second as PlayerWrapper
                val collector = wrapper.player.analyticsCollector
                // The event is stamped with the time of the period queue's reading period, cast to
                // PeriodId.
                collector.sendEvent(
                    collector.createEventTime(collector.periodQueue.readingPeriod as PeriodId),
                    1013, IndexedCallback(4)
                )
            }
            9 -> {
                val adapter = receiver as MultiRoleAdapter
                val config = payload as AudioTrackConfig
                val dispatcher = (adapter.value as AudioRendererState).eventDispatcher
                val handler = dispatcher.first
                // With no handler on the dispatcher the config event is dropped; otherwise it is
                // delivered on that handler's thread.
                if (handler != null) {
                    handler.post(AudioEventTask(dispatcher, config, 2))
                }
            }
            10 -> {
                val instanceId = receiver as Int
                val message = payload as String
                Store.a(instanceId, message)
            }
            11 -> {
                val store = receiver as MetadataStore
                val list = payload as MutableList<*>
                // The session id is read when this runs, not when the runnable was built.
                store.writer.write(list, store.sessionId)
            }
            12 -> {
                val loader = receiver as StreamLoader
                val chunk = payload as StreamChunk
                val owner = loader.owner
                val uri = chunk.playlistUri
                (owner.target.tracker.bundles.get(uri) as PlaylistBundle).load(true)
            }
            //JavaScriptChannel
            13 -> {
                val channel = receiver as JsChannel
                val message = payload as String
                val api = channel.api
                val reply = ReplyHandler(1)
                val registrar = api.registrar
                // A message is forwarded only while the instance manager still holds this channel;
                // otherwise nothing is sent.
                if (!(registrar.second as InstanceManager).contains(channel)) {
                    Errors.create(
                        "missing-instance-error",
                        "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.first as ChannelMessenger
                    val codec = registrar.codec()
                    MessageChannel(
                        messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec,
                        null
                    ).send(Lists.of(channel, message), ReplyAdapter(reply, 12))
                }
            }
            14 ->{
                val bundle = receiver as PlaylistBundle
                val url = payload as Uri
                // The pending flag is cleared first, so it already reads false while loadFrom
                // runs.
                bundle.loadPending = false
                bundle.loadFrom(url)
            }
            //JobInfoSchedulerService
            15 ->{
                val service = receiver as JobInfoSchedulerService
                val parameters = payload as JobParameters
                // Uses the platform JobService call; false tells the system the job should not be
                // rescheduled.
                service.jobFinished(parameters, false)
            }
            16 ->{
                val sender = receiver as ReportSender
                val countDownLatch = payload as CountDownLatch
                try {
                    val transportPair = sender.transport
                    // The transport is rebuilt with the highest upload priority before the upload
                    // is requested.
                    val target = transportPair.first.withPriority(UploadPriority.HIGHEST)
                    TransportHub.getInstance().uploader.upload(target, 1)
                } catch (ignored: Exception) {
                }
                // Counted down after the try, so a thread awaiting the latch is released whether
                // the upload succeeded or threw.
                countDownLatch.countDown()
            }
            17 ->{
                val processor = receiver as WorkProcessor
                val workId = payload as WorkId
                processor.onExecuted(workId, false)
            }
            18 ->{
                val runner = receiver as WorkRunner
                val task = payload as ListenableTask
                // Cancellation passes one way only: the task is cancelled if the runner's future
                // already holds a cancelled state, and is left alone otherwise.
                if (runner.future.value is CancelledFutureState)
                    task.cancel(true)
            }
            19 ->{
                val listener = receiver as ClientHandle
                val tokens = payload as FixedList<String>
                // The tokens are the lines of one RTSP message: a start line, header lines, an
                // empty line, then body lines.
                val connection = listener.connection as MusicServiceConnection
                val sender = connection.requestSender
                val pendingRequests = connection.pendingRequests
                val statusPattern = MessageUtil.statusLinePattern
                // 状态行匹配时为服务器的响应，否则为服务器发来的请求
                if (statusPattern.matcher(tokens.get(0)).matches()) {
                    // The pattern is matched again to get a matcher whose groups can be read;
                    // group 1 holds the numeric status code.
                    val matcher = statusPattern.matcher(tokens.get(0))
                    Assertions.checkArgument(matcher.matches())
                    val status = Integer.parseInt(matcher.group(1)!!)
                    var bodyIndex = tokens.indexOf("")
                    // If there is no empty line, indexOf returns -1 and the check fails. This is
                    // outside the try below, so that failure leaves run.
                    Assertions.checkArgument(bodyIndex > 0)
                    // Example: tokens ["RTSP/1.0 200 OK", "CSeq: 3", "", "v=0"] give bodyIndex 2,
                    // header lines ["CSeq: 3"] and, after the increment, body "v=0".
                    val headerLines = tokens.subList(1, bodyIndex)
                    val builder = HeaderBuilder(2)
                    builder.addLines(headerLines)
                    val headers = HeaderSet(builder)
                    val joiner = LineJoiner(MessageUtil.lineBreak)
                    bodyIndex++
                    val body = joiner.join(tokens.subList(bodyIndex, tokens.size))
                    val sequence = Integer.parseInt(headers.value("CSeq")!!)
                    val sessionListener = connection.sessionListener
                    // CSeq links the response to the request that was sent. A response whose
                    // sequence has no pending entry is ignored entirely.
                    val request = pendingRequests.get(sequence)
                    if (request != null) {
                        // The entry is removed before the response is handled, so a duplicate
                        // response with the same CSeq finds nothing and is dropped.
                        pendingRequests.remove(sequence)
                        val method = request.method
                        try {
                            // 200 goes to the per-method switch below; 401, 461, 301 and 302 each
                            // have their own branch; any other code is reported as the method name
                            // plus the status.
                            if (status != 200) {
                                if (status != 401) {
                                    if (status != 461) {
                                        if (status != 301 && status != 302) {
                                            val message = MessageUtil.methodName(method) + " " + status
                                            MusicServiceConnection.dispatchRtspError(connection, l_2(message))
                                            return
                                        }
                                        // A state of -1 is left as it is; any other state is reset
                                        // to 0 before following the redirect.
                                        if (connection.state != -1) {
                                            connection.state = 0
                                        }
                                        val location = headers.value("Location")
                                        if (location == null) {
                                            sessionListener.onSessionError("Redirection without new location.", null)
                                            return
                                        }
                                        // Credentials embedded in the redirect URI replace the
                                        // stored ones. Without them the previous credentials are
                                        // kept only when the host stays the same.
                                        val previousHost = connection.uri.host
                                        connection.uri = Uri.parse(location)
                                        val userInfo = MessageUtil.parseUserInfo(connection.uri)
                                        if (userInfo != null || !connection.uri.host.equals(previousHost, ignoreCase = true)) {
                                            connection.userInfo = userInfo
                                        }
                                        // The redirect is followed by sending request code 2
                                        // again, with "Accept: application/sdp", to the new URI
                                        // under the current session id.
                                        sender.send(
                                            sender.buildRequest(
                                                2, connection.sessionId,
                                                CompactMap.create(1, arrayOf<Any?>("Accept", "application/sdp"), null),
                                                connection.uri
                                            )
                                        )
                                        return
                                    }
                                    val message = MessageUtil.methodName(method) + " " + status
                                    // The Transport header is read from the original request, not
                                    // the response. Example: for method 10, "RTP/AVP;unicast"
                                    // yields TransportException, while
                                    // "RTP/AVP/TCP;interleaved=0-1" yields the generic error.
                                    val transport = request.headers.value("Transport")!!
                                    MusicServiceConnection.dispatchRtspError(
                                        connection,
                                        if (method == 10 && !transport.contains("TCP")) TransportException(message)
                                        else l_2(message)
                                    )
                                    return
                                }
                                // Credentials are retried at most once per connection: a second
                                // 401, after receivedAuthChallenge is set, falls through to the
                                // error below.
                                if (connection.userInfo != null && !connection.receivedAuthChallenge) {
                                    val authHeaders =
                                        headers.headerMap.valuesFor(HeaderSet.canonicalName("WWW-Authenticate"))
                                    if (authHeaders.isEmpty()) {
                                        throw ParserError.create("Missing WWW-Authenticate header in a 401 response.", null)
                                    }
                                    var i = 0
                                    // Stops at the first header whose parsed scheme is 2. If none
                                    // matches, authInfo keeps the last header parsed.
                                    while (i < authHeaders.size) {
                                        connection.authInfo = MessageUtil.parseAuthHeader(authHeaders.get(i))
                                        if (connection.authInfo.scheme == 2) {
                                            break
                                        }
                                        i++
                                    }
                                    sender.retryLastRequest()
                                    connection.receivedAuthChallenge = true
                                    return
                                }
                                val message = MessageUtil.methodName(method) + " " + status
                                MusicServiceConnection.dispatchRtspError(connection, l_2(message))
                                return
                            }
                            when (method) {
                                // These method codes need no further action on a 200 reply.
                                1, 3, 7, 8, 9, 11, 12 -> return
                                2 -> {
                                    val description = DescriptionParser.parse(body)
                                    listener.onDescribeResponse(TaggedPair(18, headers, description))
                                    return
                                }
                                4 -> {
                                    val publicMethods =
                                        FixedList.copyOf(MessageUtil.parsePublicHeader(headers.value("Public")))
                                    // Once a keep-alive monitor exists this response is ignored,
                                    // and no new request is sent.
                                    if (connection.keepAliveMonitor != null) {
                                        return
                                    }
                                    // An empty or missing Public list does not block the follow-up
                                    // request; only a non-empty list lacking code 2 ends the
                                    // session with an error.
                                    if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                                        sessionListener.onSessionError("DESCRIBE not supported.", null)
                                        return
                                    }
                                    sender.send(
                                        sender.buildRequest(
                                            2, connection.sessionId,
                                            CompactMap.create(1, arrayOf<Any?>("Accept", "application/sdp"), null),
                                            connection.uri
                                        )
                                    )
                                    return
                                }
                                5 -> {
                                    listener.onPauseResponse()
                                    return
                                }
                                6 -> {
                                    val rangeHeader = headers.value("Range")
                                    val range =
                                        if (rangeHeader == null) PlayRange.defaultRange else PlayRange.parse(rangeHeader)
                                    // A malformed RTP-Info header degrades to an empty timing
                                    // list, but a malformed Range header throws ParserError, which
                                    // is caught below.
                                    val timings = try {
                                        val infoHeader = headers.value("RTP-Info")
                                        if (infoHeader == null) {
                                            ArrayFixedList.EMPTY
                                        } else {
                                            TrackTiming.parseList(connection.uri, infoHeader)
                                        }
                                    } catch (e: ParserError) {
                                        ArrayFixedList.EMPTY
                                    }
                                    val trackTimings = FixedList.copyOf(timings)
                                    val currentState = connection.state
                                    // Play responses are accepted only in state 1 or 2; any other
                                    // state fails the check.
                                    Assertions.checkState(currentState == 1 || currentState == 2)
                                    connection.state = 2
                                    if (connection.keepAliveMonitor == null) {
                                        // The keep-alive delay is half the session timeout, e.g.
                                        // 60000 ms gives 30000 ms. Only one monitor is created per
                                        // connection, and the started flag keeps it from being
                                        // posted twice.
                                        val delayMs = connection.sessionTimeoutMs / 2L
                                        val monitor = KeepAliveMonitor(connection, delayMs)
                                        connection.keepAliveMonitor = monitor
                                        if (!monitor.started) {
                                            monitor.started = true
                                            monitor.handler.postDelayed(monitor, delayMs)
                                        }
                                    }
                                    // The pending seek is cleared before the listener is told
                                    // playback started at the range's start.
                                    connection.pendingSeekPositionUs = MediaUtil.TIME_UNSET
                                    connection.playbackListener.onPlaybackStarted(MediaUtil.usToMs(range.startUs), trackTimings)
                                    return
                                }
                                10 -> {
                                    val sessionHeader = headers.value("Session")
                                    val transport = headers.value("Transport")
                                    // Both headers are required; a missing one becomes a
                                    // ParserError, which is reported through the connection below.
                                    if (sessionHeader == null || transport == null) {
                                        throw ParserError.create("Missing mandatory session or transport header", null)
                                    }
                                    val session = MessageUtil.parseSessionHeader(sessionHeader)
                                    // The session id and timeout are stored before continueSetup,
                                    // so whatever that call sends uses the new values.
                                    Assertions.checkState(connection.state != -1)
                                    connection.state = 1
                                    connection.sessionId = session.id
                                    connection.sessionTimeoutMs = session.timeoutMs
                                    connection.continueSetup()
                                    return
                                }
                                else -> throw IllegalStateException()
                            }
                        } catch (e: ParserError) {
                            // ParserError and IllegalArgumentException raised while handling a
                            // matched response are reported as RTSP errors on the connection
                            // rather than thrown out of run. The IllegalStateException from an
                            // unknown method code is not caught here.
                            MusicServiceConnection.dispatchRtspError(connection, l_2(e))
                        } catch (e: IllegalArgumentException) {
                            MusicServiceConnection.dispatchRtspError(connection, l_2(e))
                        }
                    }
                }else{
                    // 不处理服务器发来的请求，回复405
                    val matcher = MessageUtil.requestLinePattern.matcher(tokens.get(0))
                    Assertions.checkArgument(matcher.matches())
                    MessageUtil.parseMethod(matcher.group(1)!!)
                    Uri.parse(matcher.group(2)!!)
                    val bodyIndex = tokens.indexOf("")
                    Assertions.checkArgument(bodyIndex > 0)
                    val headerLines = tokens.subList(1, bodyIndex)
                    val builder = HeaderBuilder(2)
                    builder.addLines(headerLines)
                    val headers = HeaderSet(builder)
                    LineJoiner(MessageUtil.lineBreak).join(tokens.subList(bodyIndex + 1, tokens.size))
                    var sequence = Integer.parseInt(headers.value("CSeq")!!)
                    val client = sender.second
                    // The reply echoes the request's CSeq and adds the client's user agent and
                    // session id.
                    val responseHeaders = HeaderSet(HeaderBuilder(sequence, client.userAgent, client.sessionId))
                    val response = MessageParts(405, responseHeaders, "")
                    val responseHeaderSet = response.first as HeaderSet
                    val statusCode = response.number
                    Assertions.checkArgument(responseHeaderSet.value("CSeq") != null)
                    val lines = ListBuilder<String>(4)
                    // The status must appear in this table or IllegalArgumentException is thrown.
                    // Here it is always 405, giving "Method Not Allowed".
                    val reason = when (statusCode) {
                        200 -> "OK"
                        461 -> "Unsupported Transport"
                        500 -> "Internal Server Error"
                        505 -> "RTSP Version Not Supported"
                        301 -> "Move Permanently"
                        302 -> "Move Temporarily"
                        400 -> "Bad Request"
                        401 -> "Unauthorized"
                        404 -> "Not Found"
                        405 -> "Method Not Allowed"
                        454 -> "Session Not Found"
                        455 -> "Method Not Valid In This State"
                        456 -> "Header Field Not Valid"
                        457 -> "Invalid Range"
                        else -> throw IllegalArgumentException()
                    }
                    // Example message: "RTSP/1.0 405 Method Not Allowed", then one "Name: value"
                    // line per header value, then an empty line, then the empty body.
                    lines.add("RTSP/1.0 " + statusCode + " " + reason)
                    val headerMap = responseHeaderSet.headerMap
                    val names = headerMap.keyMap.keys.unmodifiableIterator()
                    while (names.hasNext()) {
                        val name = names.next()
                        val values = headerMap.valuesFor(name)
                        for (i in 0 until values.size) {
                            lines.add(String.format(Locale.US, "%s: %s", name, values.get(i)))
                        }
                    }
                    lines.add("")
                    lines.add(response.second as String)
                    val message = lines.build()
                    client.messageChannel.send(message)
                    val lastSequence = sender.number
                    // The sender's counter becomes the larger of its value and the request's CSeq
                    // plus one. Example: CSeq 5 with counter 3 gives 6; with counter 9 it stays 9.
                    sequence++
                    sender.number = Math.max(lastSequence, sequence)
                }
            }
            20 ->{
                val builder = receiver as HeaderBuilder
                val listener = payload as StateListener
                // Hands the builder's current state, cast to EngineStatus, to the listener.
                listener.accept(builder.state as EngineStatus)
            }
            21 ->{
                val consumer = receiver as StatusConsumer
                val status = payload as EngineStatus
                consumer.accept(status)
            }
            22->{
                val task = receiver as EvaluationTask
                val fd = payload as AssetFileDescriptor
                val limits  = task.limits
                val callback: ResultCompleter = task.completer
                // Reading is capped at limits.maxBytes. IO and unsupported-operation failures
                // become ResultFailure, while a size-limit failure becomes EvaluationFailure,
                // keeping its message when there is one.
                val result = try {
                    AssetReader.readText(fd, limits.maxBytes, false)
                }catch (ioe: IOException){
                    callback.fail(ResultFailure("Retrieving result failed: ${ioe.message}"))
                    return
                } catch (e: UnsupportedOperationException){
                    callback.fail(ResultFailure("Retrieving result failed: ${e.message}"))
                    return
                } catch (re: SizeLimitException){
                    if (re.message!=null) {
                        callback.fail(EvaluationFailure(re.message!!))
                        return
                    }
                    callback.fail(EvaluationFailure())
                    return
                }
                // Reached only on success; every failure path returns after fail, so the completer
                // is settled exactly once.
                callback.complete(result)
            }
            23 ->{
                this.unbindConnection()
            }
            // 写数据
            24 ->{
                this.writeBytesAndClose()
            }
            25 ->{
                acceptValue()
            }
            26 ->{
                dispatchCallback()
            }
            27 ->{
                assignAll()
            }
            else -> {
                // Reached for any type not listed above, including negative values.
                val handler  = receiver as FontRequestHandler
                val typeface = payload as Typeface
                handler.applyTypeface(
                    typeface
                )
            }
        }
    }

    /**
     * Unbinds the engine connection from the context passed as receiver.
     */
    private fun unbindConnection() {
        (receiver as Context).unbindService(payload as EngineConnection)
    }

    /**
     * A write or flush failure is only logged, so the caller is not told whether the bytes
     * arrived.
     */
    private fun writeBytesAndClose() {
        val byteArray = this.receiver as ByteArray
        val outputStream = this.payload as ParcelFileDescriptor.AutoCloseOutputStream
        try {
            outputStream.write(byteArray)
            outputStream.flush()
        } catch (exception: IOException) {
            Log.e("JavaScriptEngineUtils", "Writing to outputStream failed", exception)
        } finally {
            // Closing sits in finally, so the descriptor's stream is closed whether or not the
            // write succeeded; a failure to close is ignored.
            try {
                outputStream.close()
            } catch (ignored: IOException) {
            }
        }
    }

    private fun acceptValue() {
        (receiver as ValueConsumer<Any?>).accept(payload)
    }

    private fun dispatchCallback() {
        (receiver as SourceController).onOutput(payload as OutputInfo)
    }

    private fun assignAll() {
        // source.current is read again for each entry, so entries can get different values if the
        // source changes during the loop; an empty list does nothing.
        val entries = this.receiver as MutableList<StatEntry>
        val source = payload as ValueSource
        for (entry in entries){
            val value = source.current
            entry.current = value
            // The entry's field is updated before onChanged is called, so the callback sees the
            // new value already stored.
            entry.onChanged(entry.name, value)
        }
    }
}
