/*
 * Checks, one test per action type, what ActionRunnable does when run with a type number, a
 * receiver and a payload. Each test builds a small receiver that records into got, runs the
 * action, and asserts on what arrived. run() builds and runs the action on the test thread. Work
 * the action passes on, such as main-looper posts or executor tasks, is drained explicitly before
 * asserting. failure() unwraps the error that a future was completed with.
 */
package tasks

import android.app.job.JobParameters
import android.content.res.AssetFileDescriptor
import android.graphics.Typeface
import android.media.metrics.IMediaMetricsManager
import android.media.metrics.MediaMetricsManager
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackSession
import android.media.metrics.PlaybackStateEvent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.ParcelFileDescriptor.AutoCloseOutputStream
import app.messaging.MultiRoleAdapter
import audio.AudioRendererListener
import audio.AudioTrackConfig
import audio.CodecAudioRenderer
import audio.EventDispatcher
import bridge.ConsoleClient
import bridge.StateListener
import builders.HeaderBuilder
import callbacks.ResultCallbackWrapper
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging
import com.unity3d.services.store.core.api.Store
import common.InstanceCodec
import common.TaggedPair
import common.WorkId
import completion.ResultCompleter
import concurrent.ListenableTask
import consumers.StatusConsumer
import crashutil.MetadataWriter
import engine.EngineMessenger
import extract.OutputInfo
import failures.ResultFailure
import fonts.FontRequestHandler
import futures.CancelledFutureState
import futures.TaskFuture
import installations.InstallationSource
import jsengine.EngineConnection
import jsengine.EngineStatus
import jsengine.EvaluationFailure
import jsengine.EvaluationLimits
import jsengine.EvaluationTask
import metadata.MetadataStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import player.AnalyticsCollector
import player.EventTime
import player.MetadataHolder
import player.PeriodQueue
import player.Player
import player.PlayerWrapper
import playlists.PlaylistBundle
import playlists.PlaylistTracker
import priority.UploadPriority
import reports.ReportController
import reports.ReportCore
import reports.SettingsStore
import sending.ReportSender
import source.PeriodId
import source.SourceController
import stats.StatEntry
import streaming.StreamChunk
import streaming.StreamLoader
import streaming.StreamSource
import support.ProxyApi
import support.ProxyApiRegistrar
import transport.TransportHub
import transport.TransportTarget
import util.ValueConsumer
import values.ValueSource
import webview.InstanceManager
import webview.JsChannel
import work.WorkProcessor
import work.WorkRunner
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ActionRunnableTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Everything the receivers see, in arrival order. JUnit creates a new instance for each test,
     * so the list starts empty every time.
     */
    private val got = mutableListOf<Any?>()
    private fun run(type: Int, receiver: Any?, payload: Any?) = ActionRunnable(type, receiver, payload).run()
    /**
     * get() wraps a failure in ExecutionException, so cause is the error the task itself set. The
     * result is null when get() succeeds.
     */
    private fun failure(future: java.util.concurrent.Future<*>) = runCatching { future.get() }.exceptionOrNull()?.cause

    @Test fun metricsEventsReachThePlaybackSession() {
        // IMediaMetricsManager.Default takes the place of the system service, so only the three
        // overridden report calls record anything.
        val service = object : IMediaMetricsManager.Default() {
            override fun reportPlaybackErrorEvent(id: String, event: PlaybackErrorEvent, user: Int) { got += event }
            override fun reportPlaybackMetrics(id: String, metrics: PlaybackMetrics, user: Int) { got += metrics }
            override fun reportPlaybackStateEvent(id: String, event: PlaybackStateEvent, user: Int) { got += event }
        }
        val handler = MetricsEventHandler(PlaybackSession("s", MediaMetricsManager(service, 0)))
        val events = listOf(
            PlaybackErrorEvent.Builder().setException(Exception()).build(),
            PlaybackMetrics.Builder().build(), PlaybackStateEvent.Builder().build()
        )
        // The list index serves as the type: 0 for the error event, 1 for metrics and 2 for the
        // state event.
        events.forEachIndexed { type, event -> run(type, handler, event) }
        assertEquals(events, got)
    }

    @Test fun settingsFlagIsCleared() {
        val prefs = app.getSharedPreferences("settings", 0).apply { edit().putBoolean("k", true).commit() }
        // The read defaults to true, so getting false proves that type 3 wrote false for the key
        // rather than removing it.
        run(3, SettingsStore(prefs), "k")
        assertFalse(prefs.getBoolean("k", true))
    }

    /**
     * Files are named after the session id s1, with the kind as the extension.
     */
    private fun crashFile(kind: String) = File(app.filesDir, "crash-metadata/s1.$kind")

    @Test fun userIdIsTruncatedAndWrittenOnlyWhenChanged() {
        val pool = Executors.newFixedThreadPool(1) as ThreadPoolExecutor
        val core = ReportCore(ReportController(MetadataStore(MetadataWriter(app), "s1", workers.WorkerSet(pool))))
        // The 1,100-character id is cut to 1,024. The second run, with the same id, queues no
        // write.
        repeat(2) { run(4, core, "u".repeat(1100)) }
        // Shutting down and awaiting termination lets the queued write finish, so
        // completedTaskCount and the file contents are final.
        pool.shutdown()
        pool.awaitTermination(5, TimeUnit.SECONDS)
        assertEquals(1, pool.completedTaskCount)
        assertEquals("u".repeat(1024), crashFile("user").readText())
    }

    @Test fun listIsWrittenUnderTheSessionId() {
        // Type 11 writes the list as a JSON array to the session's list file.
        run(11, MetadataStore(MetadataWriter(app), "s1", workers.WorkerSet(Executors.newSingleThreadExecutor())), mutableListOf("a", 1))
        assertEquals("[\"a\",1]", crashFile("list").readText())
    }

    @Test fun uploadIsUrgentAndTheLatchFallsEvenWhenItThrows() {
        val sender = ReportSender(TransportTarget("crash") to null)
        val latch = CountDownLatch(2)
        // TransportHub.initialize replaces the send function. The first one records the target,
        // and the later one makes sending throw.
        TransportHub.initialize { target, _ -> got += target }
        run(16, sender, latch)
        TransportHub.initialize { _, _ -> throw IllegalStateException() }
        run(16, sender, latch)
        // Only the first send was recorded, and it went out with HIGHEST priority.
        assertEquals(listOf(TransportTarget("crash", UploadPriority.HIGHEST)), got)
        // The latch started at 2 and reaches 0, so type 16 counts it down even when sending
        // throws.
        assertEquals(0, latch.count)
    }

    @Test fun tokenOrLookupErrorReachesTheWrapper() {
        // Type 5 completes the wrapper with the token or, as the next runs show, with the very
        // exception the lookup threw.
        val token = ResultCallbackWrapper<String>().also { run(5, FirebaseMessaging { "t1" }, it) }
        val error = IOException()
        val failed = ResultCallbackWrapper<String>().also { run(5, FirebaseMessaging { throw error }, it) }
        assertEquals("t1", token.get())
        assertSame(error, failure(failed))
    }

    @Test fun installationIdIsMadeOnceAndKept() {
        val source = InstallationSource(app.getSharedPreferences("installation", 0))
        // Type 6 creates an id on first use and hands back the same one afterwards.
        val ids = List(2) { ResultCallbackWrapper<String>().also { run(6, source, it) }.get() }
        assertTrue(ids[0].isNotEmpty())
        assertEquals(ids[0], ids[1])
    }

    private val messenger = EngineMessenger()
    private val instances = InstanceManager()
    private val codec = InstanceCodec(instances)
    private val api = ProxyApi(ProxyApiRegistrar(MultiRoleAdapter(messenger, 0), instances, codec))
    /**
     * Registers a handler on the channel that decodes each outgoing message into got and replies
     * with the encoded list.
     */
    private fun answer(channel: String, reply: List<Any?>) =
        messenger.setHandler(channel, { message, callback -> got += codec.decode(message); callback.reply(codec.encode(reply)) }, null)

    @Test fun consoleMessageGoesOutAndTheReplyComesBack() {
        val client = ConsoleClient(api).also { instances.add(it) }
        // A three-element reply whose first two elements are strings is expected to be treated as
        // an error reply.
        answer("dev.flutter.pigeon.javascript_android.JavaScriptAndroidConsoleMessageHandler.onMessage", listOf("bad", "rejected", null))
        run(7, client, "hello")
        assertEquals(listOf(listOf(0, "hello")), got)
        // The error is logged under ReplyHandler as "bad: rejected" instead of being thrown.
        assertEquals("bad: rejected", ShadowLog.getLogsForTag("ReplyHandler").single().throwable.message)
    }

    @Test fun channelMessageGoesOutOnlyWhenRegistered() {
        val channel = JsChannel(api)
        answer("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", listOf())
        // The channel has not yet been added to instances, so this run sends nothing. Only "b" is
        // expected to go out.
        run(13, channel, "a")
        instances.add(channel)
        run(13, channel, "b")
        assertEquals(listOf(listOf(0, "b")), got)
    }

    @Test fun analyticsEventCarriesTheReadingPeriod() {
        val period = PeriodId()
        val collector = AnalyticsCollector(PeriodQueue().apply { readingPeriod = period }) { time, id, _ -> got.add(listOf(time.period, id)) }
        // Type 8 records event id 1013, tagged with the queue's reading period.
        run(8, TaggedPair(0, null, PlayerWrapper(Player(collector))), MetadataHolder())
        assertEquals(listOf(listOf(period, 1013)), got)
    }

    @Test fun trackConfigReachesTheRendererListener() {
        val listener = object : AudioRendererListener {
            override fun onAudioSinkError(audioSinkError: Exception) {}
            override fun onAudioTrackInitialized(audioTrackConfig: AudioTrackConfig) { got += audioTrackConfig }
        }
        val config = AudioTrackConfig()
        run(9, MultiRoleAdapter(CodecAudioRenderer(EventDispatcher(Handler(Looper.getMainLooper()), listener)), 0), config)
        // The listener is called through a main-looper handler, so the looper must be idled before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(config), got)
    }

    @Test fun purchaseReachesTheStoreInstance() {
        // Type 10 looks up the Store instance registered under the Int receiver and passes it the
        // payload.
        Store.register(7) { got += it }
        run(10, 7, "purchase")
        assertEquals(listOf("purchase"), got)
    }

    @Test fun chunkReloadsItsPlaylist() {
        val uri = Uri.parse("https://example.com/a.m3u8")
        val tracker = PlaylistTracker().apply { bundles[uri] = PlaylistBundle(uri) { got += it } }
        // Type 12 finds the bundle for the chunk's URI in the tracker, and that bundle reloads.
        run(12, StreamLoader(StreamLoader.Owner(StreamSource(tracker))), StreamChunk(uri))
        assertEquals(listOf(uri), got)
    }

    @Test fun pendingLoadClearsItsFlagThenLoads() {
        val url = Uri.parse("https://example.com/b.m3u8")
        lateinit var bundle: PlaylistBundle
        // The bundle is lateinit so that its own load callback can read loadPending. Recording
        // false there shows the flag is cleared before loading starts.
        bundle = PlaylistBundle(Uri.EMPTY) { got.add(listOf(it, bundle.loadPending)) }.apply { loadPending = true }
        run(14, bundle, url)
        assertEquals(listOf(listOf(url, false)), got)
    }

    @Test fun jobFinishesWithoutReschedule() {
        val service = Robolectric.setupService(JobInfoSchedulerService::class.java)
        run(15, service, Shadow.newInstanceOf(JobParameters::class.java))
        // Type 15 finishes the job and does not ask for it to be rescheduled.
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test fun workIsReportedExecutedNotRescheduled() {
        // Type 17 reports the work with reschedule set to false.
        run(17, WorkProcessor { id, reschedule -> got.add(listOf(id, reschedule)) }, WorkId("w1"))
        assertEquals(listOf(listOf(WorkId("w1"), false)), got)
    }

    @Test fun taskIsCancelledOnlyWithItsFuture() {
        val future = TaskFuture()
        val task = ListenableTask { got += it }
        // The future is not yet cancelled, so this run records nothing. The run after it cancels
        // the task, which receives true exactly once.
        run(18, WorkRunner(future), task)
        future.value = CancelledFutureState()
        run(18, WorkRunner(future), task)
        assertEquals(listOf(true), got)
    }

    @Test fun engineStatusReachesTheListener() {
        val status = EngineStatus()
        // Types 20 and 21 both deliver the same EngineStatus, once from the builder's state and
        // once as the payload.
        run(20, HeaderBuilder(0).apply { state = status }, StateListener { got += it })
        run(21, StatusConsumer { got += it }, status)
        assertEquals(listOf(status, status), got)
    }

    private fun evaluate(text: String, maxBytes: Int, closed: Boolean = false) = ResultCompleter().also {
        val file = File(app.filesDir, "result").apply { writeText(text) }
        // A length of -1 means the length is unknown, so the whole file is read.
        val fd = AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, -1)
        // Closing the descriptor before the run makes the read fail.
        if (closed) fd.close()
        run(22, EvaluationTask(EvaluationLimits(maxBytes), it), fd)
    }

    @Test fun resultIsReadUpToTheLimit() {
        // The limit is inclusive: 5 bytes under a limit of 5 succeed, while a limit of 4 fails
        // with the size in the message.
        assertEquals("12345", evaluate("12345", 5).get())
        val tooLong = failure(evaluate("12345", 4))
        assertTrue(tooLong is EvaluationFailure && tooLong.message == "Text exceeds 4 bytes")
        // A read from a closed descriptor fails with ResultFailure instead of EvaluationFailure.
        assertTrue(failure(evaluate("1", 4, closed = true)) is ResultFailure)
    }

    @Test fun engineConnectionIsUnbound() {
        val connection = EngineConnection()
        run(23, app, connection)
        // Type 23 unbinds the connection from the context it was given as receiver.
        assertEquals(listOf(connection), shadowOf(app).unboundServiceConnections)
    }

    @Test fun bytesAreWrittenAndAWriteErrorIsOnlyLogged() {
        val file = File(app.filesDir, "out")
        val mode = ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE
        run(24, byteArrayOf(1, 2), AutoCloseOutputStream(ParcelFileDescriptor.open(file, mode)))
        // Writing to a stream that is already closed does not throw. One entry is logged under
        // JavaScriptEngineUtils, and the file keeps the first write's bytes.
        run(24, byteArrayOf(3), AutoCloseOutputStream(ParcelFileDescriptor.open(file, mode)).apply { close() })
        assertArrayEquals(byteArrayOf(1, 2), file.readBytes())
        assertEquals(1, ShadowLog.getLogsForTag("JavaScriptEngineUtils").size)
    }

    @Test fun valueReachesTheConsumer() {
        run(25, ValueConsumer<Any?> { got += it }, "v")
        assertEquals(listOf("v"), got)
    }

    @Test fun outputInfoReachesTheSourceController() {
        val info = OutputInfo()
        run(26, SourceController { got += it }, info)
        assertEquals(listOf(info), got)
    }

    @Test fun everyStatEntryGetsTheCurrentValueUnderItsName() {
        val entries = listOf("a", "b").map { object : StatEntry(it) { override fun onChanged(name: String, value: Any?) { got.add(listOf(name, value)) } } }
        // Each entry gets the current value 3 under its own name, in list order.
        run(27, entries.toMutableList(), ValueSource().apply { current = 3 })
        assertEquals(listOf(listOf("a", 3), listOf("b", 3)), got)
        // The value is also stored as the entry's current value.
        assertEquals(3, entries[1].current)
    }

    @Test fun typefaceReachesTheFontRequestHandler() {
        // Type 99 lies outside the other numbers, yet the typeface is still expected to reach the
        // handler.
        run(99, FontRequestHandler { got += it }, Typeface.DEFAULT)
        assertEquals(listOf(Typeface.DEFAULT), got)
    }
}
