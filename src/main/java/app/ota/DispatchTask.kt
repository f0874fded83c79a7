/*
 * A single Runnable that picks one of many unrelated small jobs by an integer taskId and casts
 * target and payload to the types that job expects. A caller builds an instance with an id and two
 * objects, then hands it to an executor or handler, and run() performs the chosen branch. The jobs
 * include starting an APK install through a content URI, turning the active network into a numeric
 * state, completing futures and applying batched player updates. If the runtime types of target
 * and payload do not match what the id's branch expects, run() throws ClassCastException. Any id
 * without its own branch falls to the last one.
 */
package app.ota

import a5.t_2
import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.metrics.NetworkEvent
import android.media.metrics.TrackChangeEvent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.StrictMode
import android.telephony.TelephonyManager
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import b8.q_2
import b8.s_2
import c1.a0_2
import c1.r_2
import c1.u_2
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.gmascar.models.BiddingSignals
import com.unity3d.services.ads.operation.show.ShowOperationState
import d.n_2
import g1.b0
import g1.d0_2
import g1.e0_2
import g1.e1_2
import g1.j0_2
import g1.j1_2
import g1.v_2
import g1.z_2
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.concurrent.Callable
import m7.g0_2
import util.MediaUtil
import w1.c0_2
import z0.b1_2
import z0.q0_2

/**
 * All three fields are set once in a constructor and never changed, so run() does the same thing
 * each time it is called.
 */
class DispatchTask : Runnable {
    /**
     * Values 0 through 28 each have their own branch. Every other value reaches the else branch,
     * which expects an h1.h_2 target and a NetworkEvent payload.
     */
    val taskId: Int
    /**
     * Declared as Any? because its real type depends on taskId. It is cast inside each branch.
     */
    val target: Any?
    val payload: Any?

    constructor(taskId: Int, context: Context, payload: Any?) {
        // Stores the context as target, giving the same layout as the general constructor.
        this.taskId = taskId
        this.payload = payload
        this.target = context
    }

    constructor(taskId: Int, target: Any?, payload: Any?) {
        this.taskId = taskId
        this.target = target
        this.payload = payload
    }

    /**
     * Fixes taskId at 2, so run() installs apkFile through the given installer.
     */
    constructor(
        target: ai.e_2,
        uri: Uri,
        apkFile: File
    ) : this(2, target, apkFile)

    /**
     * Fixes taskId at 11 and stores format as the payload, so run() records it on the player.
     */
    constructor(target: g0_2, format: z0.q_2, counters: g1.g_2) : this(
        11,
        target,
        format,
    )

    /**
     * The generic casts in run() cannot be checked at run time, so their warnings are suppressed
     * here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (taskId) {
            0 -> {
                val context = target as Context
                val listener = payload as c1.f_2
                // The audio manager is stored in the shared holder before the listener is
                // notified, so the listener can read it. The value is null if the service is
                // unavailable.
                AudioManagerHolder.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                listener.c()
            }
            1 -> {
                val foregroundRunnable = target as t_2
                val foregroundFuture = payload as b5.k_2<Any?>
                // When w.w is a b5.a_2, the future is cancelled instead of receiving the
                // foreground info.
                if (foregroundRunnable.w.w !is b5.a_2) {
                    val foregroundInfoAsync = foregroundRunnable.z.getForegroundInfoAsync()
                    foregroundFuture.k(foregroundInfoAsync)
                } else {
                    foregroundFuture.cancel(true)
                }
            }
            // Installs the APK directly when INSTALL_PACKAGES is granted. Otherwise, unless
            // installer.I is set, it asks the system installer to open the file through a content
            // URI.
            2 -> {
                val installer = target as ai.e_2
                val apkFile = payload as File
                var hasInstallPermission = false
                try {
                    // If the check throws, hasInstallPermission stays false and the content-URI
                    // path is used.
                    val permissionResult = installer.x.checkCallingOrSelfPermission(Manifest.permission.INSTALL_PACKAGES)
                    hasInstallPermission = permissionResult == PackageManager.PERMISSION_GRANTED
                    Log.d("FLUTTER OTA", "INSTALL_PACKAGES permission: $hasInstallPermission")
                } catch (e: Exception) {
                    Log.w("FLUTTER OTA", "Error checking INSTALL_PACKAGES permission", e)
                }

                if (hasInstallPermission) {
                    Log.d("FLUTTER OTA", "App has INSTALL_PACKAGES, using package installer")
                    installer.j(apkFile)
                } else {
                    if (!installer.I) {
                        // rootUtils.b maps root names to directories, and rootUtils.a supplies the
                        // URI authority.
                        val rootUtils = w.d_2.c(installer.x, installer.A)

                        // The canonical path resolves symlinks and ".." segments, so the prefix
                        // test below compares real locations.
                        val absoluteApkFilePath = try {
                            apkFile.canonicalPath
                        } catch (e: IOException) {
                            throw IllegalArgumentException("Failed to resolve canonical path for $apkFile")
                        }

                        // Picks the longest configured root that contains the file
                        val root =
                            rootUtils.b.entries.fold<Map.Entry<String, File>, Map.Entry<String, File>?>(
                                null
                            ) { acc, entry ->
                                val rootPath = entry.value.path
                                // A "/" is appended to the root so that a root "/data/files" does
                                // not match "/data/files2/a.apk".
                                if (w.d_2.a(
                                        absoluteApkFilePath
                                    ).startsWith(w.d_2.a(rootPath) + "/")
                                ) {
                                    // The longest matching root wins. With roots "/data/files" and
                                    // "/data/files/up" and the file "/data/files/up/a.apk", the
                                    // second root is chosen.
                                    if ((acc == null) || rootPath.length > acc.value.path.length
                                    ) entry else acc
                                } else {
                                    acc
                                }
                            }
                                ?: throw IllegalArgumentException("Failed to find configured root that contains $absoluteApkFilePath")

                        // Construct URI manually
                        val rootKey = root.key
                        val rootPath = root.value.path

                        // With the root "/data/files/up" and the file "/data/files/up/a.apk",
                        // skipping the root's length plus the separator leaves "a.apk". A root
                        // that already ends in "/" is skipped by its length alone.
                        val relativePath =
                            if (rootPath.endsWith("/")) absoluteApkFilePath.substring(
                                rootPath.length
                            ) else absoluteApkFilePath.substring(rootPath.length + 1)
                        val encodedRootKey = Uri.encode(rootKey)
                        // The root key is fully encoded, while "/" is left intact in the relative
                        // path. For example, key "apk dir" with "v2/a b.apk" gives
                        // "apk%20dir/v2/a%20b.apk".
                        val encodedPath = "$encodedRootKey/" + Uri.encode(relativePath, "/")
                        val contentUri =
                            Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(rootUtils.a)
                                .encodedPath(encodedPath)
                                .build()
                        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                        intent.data = contentUri
                        // The read grant lets the system installer read the file through the
                        // provider. NEW_TASK is required when starting an activity from a
                        // non-Activity context. setFlags replaces any earlier flags before
                        // addFlags adds the second one.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                        installer.x.startActivity(intent)
                        // Reports status 2 as soon as the install screen is launched. The
                        // installation itself is not finished at this point.
                        installer.m(
                            true,
                            2,
                            "Installation started",
                            null,
                            null
                        )
                    } else {

                        // When installer.I is set, the file goes to j even though the permission
                        // is missing.
                        installer.j(apkFile)
                    }
                }
            }
            3 -> {
                val holder = target as s_2<Any?>
                val provider = payload as b9.b_2<Any?>
                // s_2.d in b marks a holder that has not been provided yet. Any later call finds
                // the provider already stored and throws.
                if (holder.b !== s_2.d) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The pending handler is taken and cleared and the provider is stored under the
                // lock. The handler is then called outside the lock.
                val pending = synchronized(holder) {
                    val handler = holder.a
                    holder.a = null
                    holder.b = provider
                    handler
                }
                pending!!.b(provider)
            }
            4 -> {
                val holder = target as q_2<Any?>
                val provider = payload as b9.b_2<Any?>
                synchronized(holder) {
                    // Until b exists, providers queue in a; afterwards each provider is resolved
                    // with get() and its value added directly.
                    if (holder.b == null) {
                        holder.a.add(provider)
                    } else {
                        holder.b.add(provider.get())
                    }
                }
            }
            5 -> {
                // The entry's key is the receiver and the payload is the event. The entry's value
                // is not used.
                val entry = target as Map.Entry<*, *>
                val event = payload as y8.a_2<Any?>
                (entry.key as y8.b_2<Any?>).a(event)
            }
            6 -> {
                val holder = target as c1.c_2<Any?>
                // The new state is computed from holder.B and stored. The update is posted only if
                // the handler's looper thread is still alive, so otherwise the state changes
                // without any notification.
                val state = (payload as v_2).apply(holder.B)
                holder.B = state
                val update = c1.b_2(holder, state, 1)
                val handlerWrapper = holder.y as a0_2
                if (handlerWrapper.a.looper.thread.isAlive) {
                    handlerWrapper.c(update)
                }
            }
            7 -> {
                val listener = payload as u_2
                val context = target as Context
                val filter = IntentFilter()
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                // A new receiver wrapping the listener is registered for connectivity changes.
                // This branch keeps no reference to it.
                context.registerReceiver(c1.t_2(listener, 0), filter)
            }
            8 -> {
                val receiver = payload as c1.t_2
                val context = target as Context
                val listener = receiver.b as u_2
                // A value of 6 remains only for mobile subtypes not listed below, because their
                // else branch assigns nothing.
                var newNetworkState = 6
                val connectivityManager = context.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager?

                // Maps the active network to a network type constant
                run {
                    // No connectivity service, or a SecurityException, gives 0. No active or
                    // connected network gives 1.
                    if (connectivityManager == null) {
                        newNetworkState = 0
                        return@run
                    }
                    val networkInfo = try {
                        connectivityManager.activeNetworkInfo
                    } catch (e: SecurityException) {
                        newNetworkState = 0
                        return@run
                    }
                    if (networkInfo == null || !networkInfo.isConnected) {
                        newNetworkState = 1
                        return@run
                    }
                    // Wi-Fi maps to 2, WiMAX to 5 and Ethernet to 7. Any other non-mobile type
                    // maps to 8.
                    when (networkInfo.type) {
                        ConnectivityManager.TYPE_WIFI -> newNetworkState = 2
                        ConnectivityManager.TYPE_WIMAX -> newNetworkState = 5
                        ConnectivityManager.TYPE_ETHERNET -> newNetworkState = 7
                        ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_HIPRI -> {
                            when (networkInfo.subtype) {
                                // Mobile subtypes map to 3 for GPRS/EDGE, 4 for the listed 3G-era
                                // types and 5 for LTE. IWLAN maps to 2, the same as Wi-Fi.
                                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE -> newNetworkState =
                                    3

                                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> newNetworkState =
                                    4

                                TelephonyManager.NETWORK_TYPE_LTE -> newNetworkState =
                                    5

                                TelephonyManager.NETWORK_TYPE_IWLAN -> newNetworkState =
                                    2

                                // NR yields 9 only on API 29+, otherwise 0.
                                TelephonyManager.NETWORK_TYPE_NR ->
                                    newNetworkState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 9 else 0

                                else -> {}
                            }
                        }
                        else -> newNetworkState = 8
                    }
                }
                // On API 31 and above, state 5 (LTE or WiMAX) is handed to r_2.a instead of being
                // reported directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && newNetworkState == 5) {
                    r_2.a(context, listener)
                } else {
                    listener.c(newNetworkState)
                }
            }
            9 -> {
                val service = target as z4.r_2
                val event = payload as b1_2
                (service.y as c2.d_2).g.a(event)
            }
            10 -> {
                val playerHolder = target as g0_2
                val event = payload as b1_2
                val player = (playerHolder.y as b0).a
                // The event is stored on the player before message 25 carrying it is sent.
                player.x0 = event
                player.I.e(25, z_2(event))
            }
            11 -> {
                val playerHolder = target as g0_2
                val format = payload as z0.q_2
                val player = (playerHolder.y as b0).a
                // Stores the format on the player and reports analytics event 1017. Task 12 clears
                // the field again.
                player.j0 = format
                val analytics = player.O
                analytics.K(analytics.J(), 1017, h1.c_2(6))
            }
            12 -> {
                val playerHolder = target as g0_2
                val counters = payload as g1.f_2
                // Synchronizes on the counters before they are reported
                synchronized(counters) {}
                val player = (playerHolder.y as b0).a
                val analytics = player.O
                val eventTime = analytics.G(analytics.d.B as c0_2?)
                analytics.K(eventTime, 1020, b3.g_2(eventTime, counters, 19))
                // Clears the format stored by task 11 after the counters have been reported.
                player.j0 = null
            }
            13 -> {
                val threadSettings = target as c8.a_2
                val task = payload as Runnable
                // The priority and the optional StrictMode policy apply to the current thread and
                // remain in effect after task.run() returns.
                Process.setThreadPriority(threadSettings.c)
                threadSettings.d?.let { StrictMode.setThreadPolicy(it) }

                task.run()
            }
            14 -> {
                val callable = target as Callable<*>
                val completionSource = (payload as a5.l_2).w as c8.i_2<Any?>
                // Any Exception from call() is passed to k instead of propagating. Errors are not
                // caught.
                try {
                    val result = callable.call()
                    completionSource.j(result)
                } catch (e: Exception) {
                    completionSource.k(e)
                }
            }
            15 -> {
                // Tasks 15 through 20 only forward target and payload to the named static
                // accessors.
                val loadListener = target as IUnityAdsLoadListener
                val placementId = payload as String
                UnityAdsImplementation.a(loadListener, placementId)
            }
            16 -> {
                val manager = target as BiddingBaseManager
                val signals = payload as BiddingSignals
                BiddingBaseManager.a(manager, signals)
            }
            17 -> {
                val manager = target as BiddingBaseManager
                val message = payload as String
                BiddingBaseManager.b(manager, message)
            }
            18 -> {
                val state = target as ShowOperationState
                val message = payload as String
                ShowOperationState.b(state, message)
            }
            19 -> {
                val state = target as ShowOperationState
                val completionState =
                    payload as UnityAds.UnityAdsShowCompletionState
                ShowOperationState.d(state, completionState)
            }
            20 -> {
                val display = target as FullScreenWebViewDisplay
                val observer = payload as d.v_2
                n_2.`_access$addObserverForBackInvoker`(display, observer)
            }
            21 -> {
                val worker = target as ConstraintTrackingWorker
                val workerFuture = payload as c7.d_2<ListenableWorker.Result>
                // Under worker.x, if y is set the future is completed with q4.k_2(). Otherwise it
                // is tied to workerFuture.
                synchronized(worker.x) {
                    if (worker.y) {
                        val future = worker.future
                        future.i(q4.k_2())
                    } else worker.future.k(workerFuture)
                }
            }
            22 -> {
                val uri = target as String
                val future = payload as w6.h_2<Any?>
                try {
                    // An IllegalStateException from b() is ignored, so the future still succeeds.
                    // Any other exception, including one from parsing, fails the future.
                    val parsedUri = u7.f_2.f(uri)
                    try {
                        parsedUri.b()
                    } catch (e: IllegalStateException) {
                        // Do nothing
                    }

                    future.b(null)
                } catch (e: Exception) {
                    future.a(e)
                }
            }
            23 -> {
                val node = target as ea.h_2
                // The payload is passed to the node held in b, not to the target node itself.
                val next = node.b as ea.h_2
                next.d(payload)
            }
            24 -> {
                val holder = target as ef.e_2
                val name = payload as String
                holder.y.b(name)
            }
            25 -> {
                val service = target as ff.e_2
                val future = payload as w6.h_2<Any?>
                try {
                    // The future succeeds with null only if h() returns without throwing.
                    service.h()
                    future.b(null)
                } catch (e: Exception) {
                    future.a(e)
                }
            }
            26 -> {
                val listener = target as xe.g_2
                val items = payload as ArrayList<Any?>
                listener.b(items)
            }
            27 -> {
                val player = target as e0_2
                val update = payload as j0_2
                // a0 counts outstanding operations. Only when it reaches zero is the update
                // applied. For example, with a0 = 3 and update.a = 2, a0 becomes 1 and nothing
                // else happens.
                player.a0 -= update.a
                // Records reason d and marks a pending discontinuity. Both are consumed when the
                // count reaches zero.
                if (update.c) {
                    player.b0_2 = update.d
                    player.c0 = true
                }
                if (player.a0 == 0) {
                    val newPlaybackInfo = update.e as e1_2
                    val timeline = newPlaybackInfo.a
                    // When the timeline goes from non-empty to empty, A0 is reset to -1 and B0 to
                    // 0.
                    if (!player.z0_3.a.p() && timeline.p()) {
                        player.A0 = -1
                        player.B0 = 0L
                    }
                    if (!timeline.p()) {
                        // Each entry of h is assigned to the matching element of L, one for one.
                        // c1.a_2.i is passed whether the two sizes are equal.
                        val timelineChanges = Arrays.asList(*(timeline as j1_2).h)
                        c1.a_2.i(timelineChanges.size == player.L.size)
                        for (i in timelineChanges.indices) {
                            val playbackInfo = player.L[i] as d0_2
                            playbackInfo.b = timelineChanges[i] as q0_2
                        }
                    }
                    // Stays TIME_UNSET whenever no position discontinuity is reported.
                    var discontinuityWithStartPositionUs = MediaUtil.TIME_UNSET
                    var positionDiscontinuity = true
                    if (player.c0) {
                        // No discontinuity is reported if both the period b and the position d
                        // equal the current z0_3.b and z0_3.s.
                        if (newPlaybackInfo.b == player.z0_3.b && newPlaybackInfo.d == player.z0_3.s) {
                            positionDiscontinuity = false
                        }
                        if (positionDiscontinuity) {
                            // g fills period for the current period, and its offset e is added.
                            // For example, d = 1,000,000 with e = 500,000 gives 1,500,000.
                            if (!timeline.p() && !newPlaybackInfo.b.b()) {
                                val currentMediaPeriod = newPlaybackInfo.b
                                val currentExpandedPeriod = newPlaybackInfo.d
                                val period = player.K
                                timeline.g(
                                    currentMediaPeriod.a,
                                    period
                                )
                                discontinuityWithStartPositionUs =
                                    currentExpandedPeriod + period.e
                            } else {
                                discontinuityWithStartPositionUs =
                                    newPlaybackInfo.d
                            }
                        }
                    } else {
                        positionDiscontinuity = false
                    }
                    // Clears the pending flag so the next batch starts without a discontinuity.
                    player.c0 = false
                    player.I(
                        newPlaybackInfo,
                        1,
                        positionDiscontinuity,
                        player.b0_2,
                        discontinuityWithStartPositionUs,
                        -1
                    )
                }
            }
            28 -> {
                val handler = target as h1.h_2
                val event = payload as TrackChangeEvent
                // Forwards the track change event to h1.h_2.d with the handler.
                h1.h_2.d(handler, event)
            }
            else -> {
                val handler = target as h1.h_2
                val event = payload as NetworkEvent
                h1.h_2.c(handler, event)
            }
        }
    }
}
