/*
 * Wraps one untyped value and answers many unrelated callback, provider and bridge interfaces by
 * casting that value to whatever type each method needs and forwarding the call to it. The
 * constructor used, or the kind number, decides what the value is: a latch, a bounded map, a state
 * cell, a thread pool, a bundle copy or a list. Notification bundle helpers read string, integer,
 * boolean, JSON and localized values from a Bundle value and fall back to legacy keys. Other
 * methods relay engine channel traffic, web message posts, task outcomes, crash settings and audio
 * errors to the wrapped object.
 */
package app.messaging

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.BadParcelableException
import android.os.Bundle
import android.os.Handler
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.webkit.WebView
import analytics.DefaultEventConnector
import audio.CodecAudioRenderer
import audio.EventTask
import cache.BoundedMap
import channels.MessageChannel
import channels.MessageHandler
import channels.QueueOptions
import channels.ReplyCallback
import com.google.android.gms.internal.measurement.c1_2
import com.google.android.gms.internal.measurement.m1_2
import com.google.android.gms.internal.measurement.p1_2
import common.AppSettings
import common.ChannelHandle
import common.ClockSource
import components.ComponentProvider
import connection.ConnectionListener
import core.AppHandle
import crash.EventRecorder
import dash.SegmentIndex
import engine.EngineMessenger
import errors.UnmatchedStateException
import events.EventListener
import flow.StateCell
import flow.StateCells
import functions.UnaryCallback
import inject.InstanceProvider
import inject.ValueProvider
import listeners.Listener
import logging.Assertions
import manifest.SegmentUri
import message.ReceivedMessage
import plugins.Registrant
import provision.InstanceSource
import reflection.BoundaryProxies
import reporting.CrashReporter
import sessions.SessionsHelper
import status.FinalStatus
import status.InitialStatus
import status.RankedStatus
import status.ReplaceableStatus
import status.Status
import status.Step
import status.StepHandler
import support.ProviderHolder
import support.ProxyApiRegistrar
import taskutils.TaskResults
import tasks.CancelListener
import tasks.FailureListener
import tasks.PendingTask
import tasks.ResultContinuation
import tasks.SuccessListener
import threading.NamedThreadFactory
import transport.ContextBundleFactory
import transport.LinkCallbacks
import util.MediaUtil
import webbridge.PeerFactory
import webbridge.TaskHolder
import java.nio.ByteBuffer
import java.util.MissingFormatArgumentException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.json.JSONArray
import org.json.JSONException
import java.lang.reflect.InvocationHandler

/**
 * Each method casts value to the type it needs, so calling one whose type does not match what the
 * instance was built with throws ClassCastException; kind only changes the default value and the
 * branch taken in get().
 */
class MultiRoleAdapter(@JvmField val value: Any?, @JvmField val kind: Int) :
    WebMessageListenerBoundaryInterface,
    LinkCallbacks,
    EventRecorder,
    ResultContinuation,
    io.flutter.plugin.editing.a_2,
    Registrant,
    ValueProvider,
    SegmentIndex,
    Listener,
    SuccessListener,
    FailureListener,
    CancelListener,
    StepHandler,
    ComponentProvider,
    MessageChannel {

    /**
     * Builds the default value for the kind: 18 gives a one-count latch, 19 a BoundedMap, 23 a
     * state cell starting at InitialStatus, and any other kind a CopyOnWriteArrayList.
     */
    constructor(kind: Int) : this(createValue(kind), kind)

    /**
     * Zero core threads, no upper limit and a SynchronousQueue mean each task is handed straight
     * to an idle thread or to a new one, and idle threads end after 60 seconds.
     */
    constructor(namer: NamedThreadFactory) : this(
        ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), namer),
        16
    )

    /**
     * Copies the bundle, so later edits to the caller's Bundle do not show up here and
     * stripNonAnalyticsKeys never changes the caller's data.
     */
    constructor(bundle: Bundle) : this(Bundle(bundle), 7)

    companion object {
        @JvmStatic
        fun removeGcmPrefix(key: String): String {
            // For example "gcm.n.title" becomes "title"; keys without the prefix, including
            // "gcm.notification.title", come back unchanged.
            return if (key.startsWith("gcm.n.")) key.substring(6) else key
        }

        @JvmStatic
        fun isNotificationFlagSet(data: Bundle): Boolean {
            // True when either "gcm.n.e" or its legacy form "gcm.notification.e" holds exactly
            // "1"; "true" or a missing key both give false.
            return "1" == data.getString("gcm.n.e") || "1" == data.getString(
                "gcm.n.e".replace("gcm.n.", "gcm.notification.")
            )
        }

        private fun createValue(kind: Int): Any = when (kind) {
            18 -> CountDownLatch(1)
            19 -> BoundedMap(5, 1.0f, false)
            23 -> StateCells.create(InitialStatus.instance)
            else -> CopyOnWriteArrayList<Any>()
        }
    }

    /**
     * Walks the keys of the wrapped bundle but removes them from the copy, so the key set being
     * iterated is never changed during the loop.
     */
    fun stripNonAnalyticsKeys(): Bundle {
        val bundle = value as Bundle
        val cp = Bundle(bundle)
        for (k in bundle.keySet()) {
            // Only keys starting with "google.c.a." and the "from" key survive; a bundle holding
            // "google.c.a.c_id", "from" and "gcm.n.title" keeps the first two.
            if (k.startsWith("google.c.a.") || k == "from") continue
            cp.remove(k)
        }
        return cp
    }

    /**
     * These index methods ignore their arguments and give fixed answers: a count of 1, zero
     * offset, padding, duration and skipped values, an unset minimum, the second argument back
     * from clampValue, and always ready.
     */
    override fun getMaxLength(l1: Long) = 1L
    override fun computeRetryDelay(l1: Long, l2: Long) = 1L
    override fun getOffset(l1: Long) = 0L
    override fun clampValue(l1: Long, l2: Long) = l2
    override fun getPadding(l1: Long, l2: Long) = 0L
    override fun getMinimum(l1: Long, l2: Long) = MediaUtil.TIME_UNSET
    override fun getDuration() = 0L
    override fun getSkipped(l1: Long, l2: Long) = 0L
    override fun isReady() = true

    override fun createChannel(options: QueueOptions?): ChannelHandle? = (value as EngineMessenger).createQueue(options)
    /**
     * Sends with a null reply callback; postBytesWithCallback is the variant that passes one
     * through.
     */
    override fun postBytes(channel: String, message: ByteBuffer?) = (value as EngineMessenger).send(channel, message, null)
    override fun postBytesWithCallback(
        channel: String,
        message: ByteBuffer?,
        callback: ReplyCallback?,
    ) = (value as EngineMessenger).send(channel, message, callback)

    /**
     * With the one-count latch from kind 18, the first call releases any waiter and later calls
     * change nothing.
     */
    override fun signal() = (value as CountDownLatch).countDown()
    /**
     * Registers the handler with no queue handle; subscribeWithCallback passes the given queue
     * instead.
     */
    override fun subscribe(
        channel: String,
        handler: MessageHandler?,
    ) = (value as EngineMessenger).setHandler(channel, handler, null)

    override fun subscribeWithCallback(
        channel: String,
        handler: MessageHandler?,
        queue: ChannelHandle?,
    ) = (value as EngineMessenger).setHandler(channel, handler, queue)

    /**
     * Kind 13 builds a ContextBundleFactory from the provided Context, kind 26 returns that
     * Context's package name, and every other kind returns the SessionsHelper for the provided
     * AppHandle.
     */
    override fun get(): Any = when (kind) {
        13 -> {
            val context = (value as InstanceProvider).instance as Context
            ContextBundleFactory(context, ClockSource(6), ChannelHandle(5), 22)
        }

        26 -> ((value as InstanceSource).get() as Context).packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")

        else -> SessionsHelper.forApp((value as InstanceProvider).instance as AppHandle)
    }

    fun setPaymentEnabled(enabled: Boolean) {
        (value as WebSettingsBoundaryInterface).setPaymentRequestEnabled(enabled)
    }

    /**
     * Hands the step straight to the wrapped callback and returns whatever it produces.
     */
    override fun closeAfterStep(step: Step): Any? = (value as UnaryCallback).invoke(step)
    override fun getSegmentUri(l1: Long) = value as SegmentUri

    // Swaps in the new state unless the current one outranks it or is final.
    fun updateState(newState: Status) {
        val holder = value as StateCell
        var current: Any?
        var next: Status
        // Compare-and-set loop: if another thread changes the cell between the read and the swap,
        // compareAndSet fails and the choice is made again against the newer state.
        do {
            current = holder.value
            val s = current as Status
            next = if (s is ReplaceableStatus || s == InitialStatus.instance) {
                newState
            } else if (s is RankedStatus) {
                // Ties keep the current state: at rank 2, an update of rank 3 replaces it but
                // another rank 2 does not.
                if (newState.rank > s.rank) newState else s
            } else if (s is FinalStatus) {
                s
            } else {
                // Any status kind not covered above stops the update with an exception instead of
                // guessing.
                throw UnmatchedStateException()
            }
        } while (!holder.compareAndSet(current, next))
    }

    /**
     * Reads a snapshot only; a concurrent updateState may replace it right after.
     */
    val state: Status
        get() = (value as StateCell).value as Status

    fun addEventListener(listener: EventListener) {
        val client = value as p1_2
        val listeners = client.c
        // The duplicate check and the add share one lock on the list, so two threads adding the
        // same listener cannot both register it.
        val eventInterceptor = synchronized(listeners) {
            for (i in listeners.indices) {
                if (listener == (listeners[i] as Pair<*, *>).first) {
                    Log.w("FA", "OnEventListener already registered.")
                    // Returns out of addEventListener itself, so a duplicate skips registration
                    // completely.
                    return
                }
            }
            val interceptor = m1_2(listener)
            listeners.add(Pair(listener, interceptor))
            interceptor
        }
        if (client.f != null) {
            try {
                // On success the direct registration is enough and the queued path below is
                // skipped.
                client.f.registerOnMeasurementEventListener(eventInterceptor)
                return
            } catch (e: Exception) {
                // Only these failures fall back to the dynamite thread; anything else propagates.
                if (e !is RemoteException && e !is BadParcelableException && e !is IllegalArgumentException &&
                    e !is IllegalStateException && e !is NetworkOnMainThreadException &&
                    e !is NullPointerException && e !is SecurityException && e !is UnsupportedOperationException
                ) {
                    throw e
                }
                Log.w(
                    "FA",
                    "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                )
            }
        }
        // Reached when client.f is null or the direct call failed with one of the listed
        // exceptions.
        client.c(
            c1_2(
                client,
                eventInterceptor,
                2
            )
        )
    }

    /**
     * "1" and any casing of "true" give true; a missing key, "0" or "yes" give false.
     */
    fun isTrueValue(key: String): Boolean {
        val value = getBundleString(key)
        return "1" == value || java.lang.Boolean.parseBoolean(value)
    }

    /**
     * A missing or empty value gives null; "42" gives 42, while "4x" is logged with the
     * prefix-free key name and gives null.
     */
    fun getInteger(key: String): Int? {
        val value = getBundleString(key).also { it ?: return null }
        if (TextUtils.isEmpty(value)) return null
        try {
            return Integer.parseInt(requireNotNull(value))
        } catch (e: NumberFormatException) {
            Log.w(
                "NotificationParams",
                "Couldn't parse value of ${removeGcmPrefix(key)}($value) into an int"
            )
            return null
        }
    }

    /**
     * Like getInteger: missing or empty gives null, "[1,2]" parses, and malformed text is logged
     * and gives null.
     */
    fun getJsonArray(key: String): JSONArray? {
        val value = getBundleString(key).also { it ?: return null }
        if (TextUtils.isEmpty(value)) return null
        try {
            return JSONArray(requireNotNull(value))
        } catch (e: JSONException) {
            Log.w(
                "NotificationParams",
                "Malformed JSON for key ${removeGcmPrefix(key)}: $value, falling back to default"
            )
            return null
        }
    }

    fun getRegistrar() = value as ProxyApiRegistrar

    /**
     * A non-empty literal value wins; otherwise the "<key>_loc_key" entry names a string resource
     * in resPackage, formatted with the "<key>_loc_args" array when one is present.
     */
    fun getLocalizedString(res: Resources, resPackage: String, key: String): String? {
        val value = getBundleString(key)
        if (!TextUtils.isEmpty(value)) return value
        val locKey = getBundleString("${key}_loc_key").also { it ?: return null }
        if (TextUtils.isEmpty(locKey)) return null
        // getIdentifier returns 0 when no string resource has that name, which is checked next.
        val resId = res.getIdentifier(requireNotNull(locKey), "string", resPackage)
        if (resId == 0) {
            Log.w(
                "NotificationParams",
                "${removeGcmPrefix("${key}_loc_key")} resource not found: $key Default value will be used."
            )
            return null
        }
        // Without a usable args array the resource is returned without formatting.
        val locArgs = getJsonArray("${key}_loc_args").also { it ?: return res.getString(resId) }
        // optString turns each element to text, so the array [3,"x"] yields the arguments "3" and
        // "x".
        val formatArgs = Array(requireNotNull(locArgs).length()) { locArgs.optString(it) }
        return try {
            // A format string asking for more arguments than given throws
            // MissingFormatArgumentException, which ends in null and a warning.
            res.getString(resId, *formatArgs)
        } catch (e: MissingFormatArgumentException) {
            Log.w(
                "NotificationParams",
                "Missing format argument for ${removeGcmPrefix(key)}: ${formatArgs.contentToString()} Default value will be used.",
                e
            )
            null
        }
    }

    // Falls back to the legacy "gcm.notification." key when the "gcm.n." key is absent.
    fun getBundleString(key: String): String? {
        val data = value as Bundle
        var actualKey = key
        // An exact key that is present is used even when its value is null, and keys without the
        // "gcm.n." prefix are never remapped.
        if (!data.containsKey(key) && key.startsWith("gcm.n.")) {
            val compatKey = if (!key.startsWith("gcm.n.")) key else key.replace("gcm.n.", "gcm.notification.")
            // For "gcm.n.body", "gcm.notification.body" is used only if that key exists; otherwise
            // the original key is read and yields null.
            if (data.containsKey(compatKey)) {
                actualKey = compatKey
            }
        }
        return data.getString(actualKey)
    }

    override fun onEventChanged(bundle: Bundle?) {
        (value as DefaultEventConnector).logEvent("clx", "_ae", bundle)
    }

    /**
     * Both branches return an already completed task holding null, so callers continue at once
     * whether or not settings arrived.
     */
    override fun onAppSettingsLoaded(settings: Any?): PendingTask {
        val appSettings = settings as AppSettings?
        val crashlytics = value as ProviderHolder
        if (appSettings == null) {
            Log.w(
                "FirebaseCrashlytics",
                "Received null app settings at app startup. Cannot send cached reports",
                null
            )
            return TaskResults.forValue(null)
        } else {
            val report = crashlytics.content as CrashReporter

            // Preparation runs before cached reports are sent on the settings executor, and
            // readySignal completes only after sending has been started.
            CrashReporter.prepare(report)
            report.sender.sendCachedReports(report.settings.executor, null)
            report.readySignal.complete(null)

            return TaskResults.forValue(null)
        }
    }

    /**
     * Failure and success both count the latch down, so a thread waiting on it is released
     * whatever the outcome.
     */
    override fun onFailure(exception: Exception) {
        (value as CountDownLatch).countDown()
    }

    override fun onConnected() {
        (value as ConnectionListener).onConnected(null)
    }

    override fun onConnectionSuspended(cause: Int) {
        (value as ConnectionListener).onConnectionSuspended(cause)
    }

    override fun onSuccess(taskSnapshot: Any?) {
        (value as CountDownLatch).countDown()
    }

    override fun onPostMessage(
        view: WebView?, message: InvocationHandler, sourceOrigin: Uri, isMainFrame: Boolean, reply: InvocationHandler
    ) {
        val messageBoundary = BoundaryProxies.cast(
            WebMessageBoundaryInterface::class.java,
            message
        ) as WebMessageBoundaryInterface
        val ports = messageBoundary.ports
        // Every port is wrapped in its own TaskHolder at the same index, keeping the original port
        // order.
        val wrappedPorts = Array(ports.size) {
            TaskHolder()
        }
        ports.forEachIndexed { i, v ->
            wrappedPorts[i].port =
                BoundaryProxies.cast(WebMessagePortBoundaryInterface::class.java, v) as WebMessagePortBoundaryInterface
        }
        // When payloads are supported, type 0 becomes a string message and type 1 a byte array
        // message; any other type gives null and the post is dropped by the return below.
        val messagePayload = if (WebFeatures.messagePayload.isSupported()) {
            val payload = BoundaryProxies.cast(
                WebMessagePayloadBoundaryInterface::class.java,
                messageBoundary.messagePayload
            ) as WebMessagePayloadBoundaryInterface
            when (payload.type) {
                0 -> ReceivedMessage(payload.asString)
                1 -> ReceivedMessage(payload.asArrayBuffer)
                else -> null
            }
        } else {
            // Without payload support only the plain string data of the message is used.
            ReceivedMessage(messageBoundary.data)
        } ?: return

        val reply = JsReplyProxyBoundaryInterface::class.java.let {
            BoundaryProxies.cast(
                it,
                reply
            ) as JsReplyProxyBoundaryInterface
        }.let {
            // The reply proxy is fetched through getOrCreatePeer with a PeerFactory rather than
            // built fresh on every post.
            it.getOrCreatePeer(PeerFactory(it, 1))
        } as ReplyProxy
        val adapter = value as com.unity3d.services.core.webview.a_2
        // Field a of the wrapped object chooses the route: 0 goes to onHandleInvocation and any
        // other value to onHandleCallback.
        when (adapter.a) {
            0 -> adapter.b.onHandleInvocation(view, messagePayload, sourceOrigin, isMainFrame, reply)
            else -> adapter.b.onHandleCallback(view, messagePayload, sourceOrigin, isMainFrame, reply)
        }
    }

    fun onAudioSinkError(audioSinkError: Exception) {
        Assertions.warn("MediaCodecAudioRenderer", "Audio sink error", audioSinkError)
        val dispatcher = (value as CodecAudioRenderer).eventDispatcher
        val handler = dispatcher.handler
        // With no handler on the dispatcher the error is only logged and no event is delivered.
        if (handler != null) {
            handler.post(EventTask(dispatcher, audioSinkError, 8))
        }
    }

    /**
     * The array-buffer feature listed here matches the type 1 payload branch in onPostMessage.
     */
    override fun getSupportedFeatures() = arrayOf<String?>(
        "WEB_MESSAGE_LISTENER",
        "WEB_MESSAGE_ARRAY_BUFFER"
    )
}
