/*
 * Builds MultiRoleAdapter from a wrapped object, an int, or both, and checks the behaviour each
 * combination is expected to show. The cases cover bundle parameters and localization, status cell
 * updates, latches, built pools and maps, channel messaging, providers, listener registration,
 * crash reporting, and connection, web message and audio callbacks. Robolectric supplies the
 * Application context, its resources, and a main looper that the tests idle by hand.
 */
package app.messaging

import analytics.DefaultEventConnector
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import audio.AudioRendererListener
import audio.AudioTrackConfig
import audio.CodecAudioRenderer
import audio.EventDispatcher
import cache.BoundedMap
import channels.MessageHandler
import channels.ReplyCallback
import com.google.android.gms.internal.measurement.c1_2
import com.google.android.gms.internal.measurement.m1_2
import com.google.android.gms.internal.measurement.p1_2
import common.AppSettings
import connection.ConnectionListener
import core.AppHandle
import engine.EngineMessenger
import errors.UnmatchedStateException
import events.EventListener
import inject.InstanceProvider
import inject.ValueProvider
import manifest.SegmentUri
import message.ReceivedMessage
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import reporting.CrashReporter
import sessions.SessionsHelper
import status.FinalStatus
import status.InitialStatus
import status.RankedStatus
import status.ReplaceableStatus
import status.Status
import status.Step
import support.ProviderHolder
import support.ProxyApiRegistrar
import threading.NamedThreadFactory
import transport.ContextBundleFactory
import java.lang.reflect.InvocationHandler
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
class MultiRoleAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a bundle-backed adapter from alternating keys and values: ("a", "1", "b", "2") stores
     * a=1 and b=2. An odd count leaves a one-item chunk, and it[1] then throws.
     */
    private fun params(vararg pairs: String) =
        MultiRoleAdapter(Bundle().apply { pairs.toList().chunked(2).forEach { putString(it[0], it[1]) } })

    @Test
    fun notificationParams() {
        val p = params(
            "gcm.notification.title", "Hi", "gcm.n.sound", "TRUE", "gcm.n.count", "12", "gcm.n.ratio", "1.5",
            "gcm.n.list", "[3,\"a\"]", "google.c.a.c_id", "7", "from", "x", "collapse_key", "y"
        )
        // The value is stored under gcm.notification.title, yet it is expected back through the
        // short key gcm.n.title.
        assertEquals("Hi", p.getBundleString("gcm.n.title"))
        // Upper-case "TRUE" counts as true; a key that is absent gives false, not an error.
        assertTrue(p.isTrueValue("gcm.n.sound"))
        assertFalse(p.isTrueValue("gcm.n.missing"))
        assertEquals(12, p.getInteger("gcm.n.count"))
        assertNull(p.getInteger("gcm.n.ratio"))
        assertEquals("a", p.getJsonArray("gcm.n.list")!!.getString(1))
        assertEquals("title", MultiRoleAdapter.removeGcmPrefix("gcm.n.title"))
        assertTrue(MultiRoleAdapter.isNotificationFlagSet(Bundle().apply { putString("gcm.notification.e", "1") }))
        // Only google.c.a.c_id and from survive; every gcm. key and collapse_key are dropped.
        assertEquals(setOf("google.c.a.c_id", "from"), p.stripNonAnalyticsKeys().keySet())
    }

    @Test
    fun localizedString() {
        val res = context.resources
        assertEquals("lit", params("t", "lit", "t_loc_key", "fileSizeSuffix").getLocalizedString(res, "android", "t"))
        // With no literal value, t_loc_key names a string in the android package, and the JSON
        // args 12 and "MB" are formatted in to give "12 MB".
        assertEquals("12 MB", params("t_loc_key", "fileSizeSuffix", "t_loc_args", "[12,\"MB\"]").getLocalizedString(res, "android", "t"))
        assertNull(params("t_loc_key", "no_such_string_here").getLocalizedString(res, "android", "t"))
    }

    @Test
    fun statusUpdates() {
        // An adapter made from 23 alone acts as a status cell and starts at the shared
        // InitialStatus instance.
        val cell = MultiRoleAdapter(23)
        assertSame(InitialStatus.instance, cell.state)
        val ranked = RankedStatus(2)
        // Trace: InitialStatus yields to ReplaceableStatus, which yields to the ranked state. The
        // second RankedStatus(2) has an equal rank, not a higher one, so the first ranked object
        // stays.
        cell.updateState(ReplaceableStatus())
        cell.updateState(ranked)
        cell.updateState(RankedStatus(2))
        assertSame(ranked, cell.state)
        val final = FinalStatus(5)
        // A FinalStatus then takes over, and even the higher RankedStatus(9) that follows leaves
        // it in place.
        cell.updateState(final)
        cell.updateState(RankedStatus(9))
        assertSame(final, cell.state)
        val other = MultiRoleAdapter(23)
        // A Status of none of the known kinds is accepted from the start state, but any later
        // update is expected to fail with UnmatchedStateException.
        other.updateState(object : Status(0) {})
        assertThrows(UnmatchedStateException::class.java) { other.updateState(ReplaceableStatus()) }
    }

    @Test
    fun latchCountsDown() {
        // Whichever of the three outcomes arrives, each on its own fresh adapter from 18, the
        // latch must reach zero so that a waiter is released.
        listOf<(MultiRoleAdapter) -> Unit>({ it.signal() }, { it.onSuccess(null) }, { it.onFailure(Exception()) }).forEach {
            val a = MultiRoleAdapter(18)
            it(a)
            assertEquals(0L, (a.value as CountDownLatch).count)
        }
    }

    @Test
    fun constructedValues() {
        // The pool is expected to take its threads from the given factory, so the first task runs
        // on "worker-1".
        val pool = MultiRoleAdapter(NamedThreadFactory("worker")).value as ThreadPoolExecutor
        assertEquals("worker-1", pool.submit<String> { Thread.currentThread().name }.get())
        pool.shutdown()
        val map = MultiRoleAdapter(19).value as BoundedMap
        // Six puts into the map from 19 leave keys 2 to 6 in insertion order; key 1, the oldest,
        // is the one evicted.
        for (i in 1..6) map[i] = i
        assertEquals(listOf(2, 3, 4, 5, 6), map.keys.toList())
    }

    @Test
    fun messengerRoutesByChannel() {
        val adapter = MultiRoleAdapter(EngineMessenger(), 0)
        val replies = ArrayList<ByteBuffer?>()
        val cb = ReplyCallback { replies.add(it) }
        adapter.subscribeWithCallback("ch", MessageHandler { msg, reply -> reply.reply(msg) }, adapter.createChannel(null))
        val msg = ByteBuffer.wrap(byteArrayOf(1))
        // Trace: "ch" is subscribed and echoes msg back. "none" has no handler and replies null.
        // Once "ch" is subscribed again with a null handler, it also replies null.
        adapter.postBytesWithCallback("ch", msg, cb)
        adapter.postBytesWithCallback("none", msg, cb)
        adapter.subscribe("ch", null)
        adapter.postBytesWithCallback("ch", msg, cb)
        assertEquals(listOf(msg, null, null), replies)
    }

    @Test
    fun providers() {
        val bundles = MultiRoleAdapter(InstanceProvider(context), 13).get() as ContextBundleFactory
        assertSame(context, bundles.context)
        val source = object : ValueProvider { override fun get() = context }
        assertEquals(context.packageName, MultiRoleAdapter(source, 26).get())
        val app = AppHandle()
        // From an AppHandle provider and 0, get must return the very SessionsHelper that forApp
        // caches for that handle, not a new one.
        assertSame(SessionsHelper.forApp(app), MultiRoleAdapter(InstanceProvider(app), 0).get())
    }

    @Test
    fun measurementListenerRegistration() {
        val registered = ArrayList<m1_2>()
        val client = p1_2(object : p1_2.Service {
            override fun registerOnMeasurementEventListener(listener: m1_2) { registered.add(listener) }
        })
        val listener = object : EventListener {}
        // The same listener is added through two adapters over one client. client.c.size stays 1,
        // and the service sees a single m1_2 that carries the listener.
        MultiRoleAdapter(client, 0).addEventListener(listener)
        MultiRoleAdapter(client, 0).addEventListener(listener)
        assertEquals(1, client.c.size)
        assertSame(listener, registered.single().listener)

        // With a null service, the attempt is expected to end up as one c1_2 item in the client's
        // queue.
        val unbound = p1_2(null)
        MultiRoleAdapter(unbound, 0).addEventListener(listener)
        assertTrue(unbound.queue.single() is c1_2)
        val failing = p1_2(object : p1_2.Service {
            override fun registerOnMeasurementEventListener(listener: m1_2) = throw IllegalStateException()
        })
        MultiRoleAdapter(failing, 0).addEventListener(listener)
        assertEquals(1, failing.queue.size)
        val broken = p1_2(object : p1_2.Service {
            override fun registerOnMeasurementEventListener(listener: m1_2) = throw ArithmeticException()
        })
        // An IllegalStateException from the service still leaves one queued item, but any other
        // exception, here ArithmeticException, reaches the caller.
        assertThrows(ArithmeticException::class.java) { MultiRoleAdapter(broken, 0).addEventListener(listener) }
    }

    @Test
    fun crashReporting() {
        val events = ArrayList<String>()
        val params = Bundle()
        // onEventChanged is expected to call the connector once, with origin "clx", name "_ae" and
        // the same Bundle object rather than a copy, as the === check shows.
        MultiRoleAdapter(DefaultEventConnector { origin, name, p -> events.add("$origin $name ${p === params}") }, 0)
            .onEventChanged(params)
        assertEquals(listOf("clx _ae true"), events)

        val sent = ArrayList<Any?>()
        val executor = java.util.concurrent.Executor { it.run() }
        // The inline executor runs every submitted task on the test thread, so the reporter's work
        // is done before the asserts run.
        val reporter = CrashReporter({ e, _ -> sent.add(e) }, CrashReporter.Settings(executor))
        // Null settings leave the reporter untouched: it is not prepared, its ready signal is not
        // done, and nothing is sent.
        MultiRoleAdapter(ProviderHolder(reporter), 0).onAppSettingsLoaded(null)
        assertFalse(reporter.readySignal.isDone || reporter.prepared || sent.isNotEmpty())
        // Real AppSettings prepare the reporter, complete its ready signal and send once; the
        // value sent is the executor from its Settings.
        MultiRoleAdapter(ProviderHolder(reporter), 0).onAppSettingsLoaded(AppSettings())
        assertTrue(reporter.prepared && reporter.readySignal.isDone)
        assertEquals(listOf<Any?>(executor), sent)
    }

    @Test
    fun connectionCallbacks() {
        val calls = ArrayList<Any?>()
        val adapter = MultiRoleAdapter(object : ConnectionListener {
            override fun onConnected(connectionHint: Any?) { calls.add(connectionHint) }
            override fun onConnectionSuspended(cause: Int) { calls.add(cause) }
        }, 0)
        // onConnected carries no hint, so the listener is expected to receive null; the suspend
        // cause 3 passes through unchanged.
        adapter.onConnected()
        adapter.onConnectionSuspended(3)
        assertEquals(listOf(null, 3), calls)
    }

    /**
     * Answers any proxied boundary call from a table of names to values, or null for names not in
     * it. The exception is getOrCreatePeer, which runs the Callable it receives at once and
     * returns what that makes.
     */
    private fun handler(vararg answers: Pair<String, Any?>) =
        InvocationHandler { _, m, args -> if (m.name == "getOrCreatePeer") (args[0] as java.util.concurrent.Callable<*>).call() else answers.toMap()[m.name] }

    /**
     * Posts one message through an adapter around a_2 with the given route, and returns which
     * handler fired, along with the string data, or the array-buffer length when there is no
     * string.
     */
    private fun post(route: Int, message: InvocationHandler): List<String> {
        val got = ArrayList<String>()
        val b = object : com.unity3d.services.core.webview.a_2.Handler {
            override fun onHandleInvocation(view: WebView?, message: ReceivedMessage, sourceOrigin: Uri, isMainFrame: Boolean, reply: ReplyProxy) {
                got.add("invoke ${message.data ?: message.arrayBuffer!!.size}")
            }
            override fun onHandleCallback(view: WebView?, message: ReceivedMessage, sourceOrigin: Uri, isMainFrame: Boolean, reply: ReplyProxy) {
                got.add("callback ${message.data ?: message.arrayBuffer!!.size}")
            }
        }
        MultiRoleAdapter(com.unity3d.services.core.webview.a_2(route, b), 0)
            .onPostMessage(null, message, Uri.parse("https://a.test"), true, handler())
        return got
    }

    @Test
    fun webViewMessages() {
        val ports = arrayOf(handler())
        assertEquals(listOf("invoke hi"), post(0, handler("getPorts" to ports, "getData" to "hi")))
        // The array-buffer feature is turned on only for these cases and reset in finally, so no
        // other test sees it.
        WebFeatures.webViewFeatures = setOf("WEB_MESSAGE_ARRAY_BUFFER")
        try {
            // A payload whose getType answers 1 is read through getAsArrayBuffer, and its two
            // bytes reach onHandleCallback on route 1 as length 2.
            val buffer = handler("getType" to 1, "getAsArrayBuffer" to byteArrayOf(1, 2))
            assertEquals(listOf("callback 2"), post(1, handler("getPorts" to ports, "getMessagePayload" to buffer)))
            // A payload whose getType answers 2 is expected to be dropped, with neither handler
            // called.
            val other = handler("getType" to 2)
            assertEquals(emptyList<String>(), post(0, handler("getPorts" to ports, "getMessagePayload" to other)))
        } finally {
            WebFeatures.webViewFeatures = emptySet()
        }
        val enabled = ArrayList<Boolean>()
        MultiRoleAdapter(WebSettingsBoundaryInterface { enabled.add(it) }, 0).setPaymentEnabled(true)
        assertEquals(listOf(true), enabled)
        assertArrayEquals(arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"), MultiRoleAdapter(0).getSupportedFeatures())
    }

    @Test
    fun audioSinkError() {
        val errors = ArrayList<Exception>()
        val listener = object : AudioRendererListener {
            override fun onAudioSinkError(audioSinkError: Exception) { errors.add(audioSinkError) }
            override fun onAudioTrackInitialized(audioTrackConfig: AudioTrackConfig) {}
        }
        val error = Exception("sink")
        // One dispatcher has no Handler and the other posts to the main looper. After the looper
        // is idled, the listener must have heard the error exactly once.
        MultiRoleAdapter(CodecAudioRenderer(EventDispatcher(null, listener)), 0).onAudioSinkError(error)
        MultiRoleAdapter(CodecAudioRenderer(EventDispatcher(Handler(Looper.getMainLooper()), listener)), 0).onAudioSinkError(error)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(error), errors)
    }

    @Test
    fun smallRoles() {
        val step = Step()
        // closeAfterStep returns whatever the UnaryCallback gives, which here is "done" only for
        // the same step object.
        assertEquals("done", MultiRoleAdapter(functions.UnaryCallback { if (it === step) "done" else null }, 0).closeAfterStep(step))
        val uri = SegmentUri("seg-1.m4s")
        assertSame(uri, MultiRoleAdapter(uri, 0).getSegmentUri(4))
        val registrar = ProxyApiRegistrar(null, null, null)
        assertSame(registrar, MultiRoleAdapter(registrar, 0).getRegistrar())
        val index = MultiRoleAdapter(0)
        // Expected answers from the adapter built from 0: clampValue(3, 7) gives 7, getMinimum
        // gives Long.MIN_VALUE + 1 (the same value as MediaUtil.TIME_UNSET), getMaxLength and
        // computeRetryDelay give 1, and the rest give 0.
        assertEquals(listOf(1L, 1L, 0L, 7L, 0L, Long.MIN_VALUE + 1, 0L, 0L), listOf(
            index.getMaxLength(3), index.computeRetryDelay(1, 2), index.getOffset(3), index.clampValue(3, 7),
            index.getPadding(1, 2), index.getMinimum(1, 2), index.getDuration(), index.getSkipped(1, 2)
        ))
        assertTrue(index.isReady())
    }
}
