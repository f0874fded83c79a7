/*
 * Runs DispatchTask against hand-built targets and payloads and checks the effect each is expected
 * to have. The cases cover audio manager storage, worker futures, APK installs, providers, posting
 * to a looper, network type reports, player events, batched playback updates, thread setup,
 * callable and URI tasks, ad and hand-on callbacks, and metrics events. Most cases go through the
 * int-first constructor; a few use the form that takes the target first.
 */
package app.ota

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.metrics.IMediaMetricsManager
import android.media.metrics.MediaMetricsManager
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackSession
import android.media.metrics.TrackChangeEvent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import android.os.StrictMode
import android.telephony.TelephonyManager
import androidx.work.ListenableWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds.UnityAdsShowCompletionState.COMPLETED
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.gmascar.models.BiddingSignals
import com.unity3d.services.ads.operation.show.ShowOperationState
import g1.PeriodId
import g1.e1_2
import g1.j1_2
import java.io.File
import java.net.URISyntaxException
import java.util.concurrent.Callable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a fresh DispatchTask for each call and calls run directly.
     */
    private fun run(id: Int, target: Any?, payload: Any?) = DispatchTask(id, target, payload).run()

    @Test
    fun audioManagerIsStoredBeforeTheListenerRuns() {
        var seen: Any? = null
        // The listener reads AudioManagerHolder.audioManager while it runs, so matching the system
        // audio service shows the manager was stored before the listener was called.
        run(0, context, c1.f_2 { seen = AudioManagerHolder.audioManager })
        assertSame(context.getSystemService(Context.AUDIO_SERVICE), seen)
    }

    @Test
    fun workerFuturesFollowOrCancel() {
        val info = b5.k_2<Any?>()
        val worker = object : ListenableWorker() { override fun getForegroundInfoAsync() = info }
        val request = b5.k_2<Any?>()
        // With id 1 and a live first future, completing info afterwards must show up in request.w.
        // When that future is already cancelled, dropped instead ends up holding a b5.a_2.
        run(1, a5.t_2(b5.k_2(), worker), request)
        info.i("info")
        assertEquals("info", request.w)
        val cancelled = b5.k_2<Any?>().apply { cancel(true) }
        val dropped = b5.k_2<Any?>()
        run(1, a5.t_2(cancelled, worker), dropped)
        assertTrue(dropped.w is b5.a_2)

        val tracking = ConstraintTrackingWorker()
        val result = object : ListenableWorker.Result() {}
        // With id 21, a completed result reaches tracking.future as the same object. Once y is
        // true, an input that is not completed leaves a q4.k_2 there instead.
        run(21, tracking, b5.k_2<ListenableWorker.Result>().apply { i(result) })
        assertSame(result, tracking.future.w)
        tracking.y = true
        run(21, tracking, b5.k_2<ListenableWorker.Result>())
        assertTrue(tracking.future.w is q4.k_2)
    }

    @Test
    fun apkInstallsThroughThePackageInstallerWhenPermitted() {
        // With INSTALL_PACKAGES granted, id 2 is expected to open exactly one package installer
        // session.
        shadowOf(context).grantPermissions(Manifest.permission.INSTALL_PACKAGES)
        val apk = File(context.filesDir, "a.apk").apply { writeBytes(byteArrayOf(1, 2)) }
        run(2, ai.e_2(context, "app.files", false) { _, _, _, _, _ -> }, apk)
        assertEquals(1, context.packageManager.packageInstaller.allSessions.size)
    }

    @Test
    fun apkInstallStartsTheInstallerWithTheContentUri() {
        val reports = ArrayList<String>()
        val installer = ai.e_2(context, "app.files", false) { ok, code, msg, _, _ -> reports += "$ok $code $msg" }
        DispatchTask(installer, android.net.Uri.EMPTY, File(context.filesDir, "ota/my app.apk")).run()
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.action)
        // The file under filesDir/ota must appear as a content URI of the app.files authority,
        // with its space encoded as %20.
        assertEquals("content://app.files/files/ota/my%20app.apk", intent.data.toString())
        assertEquals(listOf("true 2 Installation started"), reports)
        // A path outside every configured root makes id 2 throw IllegalArgumentException, with a
        // message naming that path.
        val e = assertThrows(IllegalArgumentException::class.java) { run(2, installer, File("/nowhere/a.apk")) }
        assertEquals("Failed to find configured root that contains /nowhere/a.apk", e.message)
    }

    @Test
    fun providers() {
        var handed: Any? = null
        // Id 3 stores the provider and hands it to the ProviderHandler. A second run with the same
        // holder must throw, because provide may be called only once.
        val once = b8.s_2<Any?>(b8.s_2.ProviderHandler { handed = it })
        val provider = b9.b_2<Any?> { "v" }
        run(3, once, provider)
        assertSame(provider, once.b)
        assertSame(provider, handed)
        val e = assertThrows(IllegalStateException::class.java) { run(3, once, provider) }
        assertEquals("provide() can be called only once.", e.message)

        // Id 4 with a null set leaves the provider itself in queued.a; when a set is passed in,
        // that set receives the provided value "v".
        val queued = b8.q_2<Any?>(null)
        run(4, queued, provider)
        assertEquals(setOf(provider), queued.a)
        val values = HashSet<Any?>()
        run(4, b8.q_2(values), provider)
        assertEquals(setOf("v"), values)

        val event = y8.a_2<Any?>()
        var got: Any? = null
        // Id 5 takes a map entry whose key is the callback, and the event reaches that callback
        // unchanged.
        run(5, mapOf(y8.b_2<Any?> { got = it } to 1).entries.first(), event)
        assertSame(event, got)
    }

    @Test
    fun stateUpdateIsPostedWhileTheLooperLives() {
        val thread = HandlerThread("state").apply { start() }
        val posted = ArrayList<Runnable>()
        // Overriding sendMessageAtTime captures each posted callback without queuing it, so the
        // test can look at it.
        val handler = object : Handler(thread.looper) {
            override fun sendMessageAtTime(msg: Message, uptimeMillis: Long) = posted.add(msg.callback)
        }
        val holder = c1.c_2<Any?>(1, c1.a0_2(handler))
        val inc = g1.v_2 { (it as Int) + 1 }
        // Trace: the held 1 plus one gives 2, and the single captured runnable carries 2 as well.
        run(6, holder, inc)
        assertEquals(2, holder.B)
        assertEquals(2, (posted.single() as c1.b_2).b)
        // Quitting and joining the thread makes sure its looper has ended. The next run must still
        // move the value to 3, but post nothing new.
        thread.quit()
        thread.join()
        run(6, holder, inc)
        assertEquals(3, holder.B)
        assertEquals(1, posted.size)
    }

    @Test
    fun networkTypeReachesTheListener() {
        val cm = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        fun net(type: Int, sub: Int) = cm.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, sub, true, NetworkInfo.State.CONNECTED),
        )
        val states = ArrayList<Int>()
        val listener = c1.u_2 { states += it }
        // Id 7 runs with Wi-Fi active, then a connectivity broadcast is sent and the main looper
        // idled so that receivers run. Id 8 then runs with no active network, and again with UMTS
        // mobile. The listener must hear 2, 1 and 4, in that order.
        net(ConnectivityManager.TYPE_WIFI, 0)
        run(7, context, listener)
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        cm.setActiveNetworkInfo(null)
        run(8, context, c1.t_2(listener, 0))
        net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS)
        run(8, context, c1.t_2(listener, 0))
        assertEquals(listOf(2, 1, 4), states)
    }

    @Test
    fun playerEvents() {
        val event = z0.b1_2()
        var relayed: Any? = null
        run(9, z4.r_2(c2.d_2 { relayed = it }), event)
        assertSame(event, relayed)

        val wrapper = g1.b0()
        val player = wrapper.a
        val pair = m7.g0_2(wrapper)
        val sent = ArrayList<Any?>()
        // Listeners on player.I and player.O record every send, so each later step can pop exactly
        // what it caused.
        player.I.listeners += { flag, e -> sent.add(listOf(flag, (e as g1.z_2).a)) }
        player.O.listeners += { time, id, e -> sent.add(listOf(time, id, e)) }
        // Run 10 must leave the event in player.x0 and send 25 with it.
        run(10, pair, event)
        assertSame(event, player.x0)
        assertEquals(listOf(25, event), sent.removeAt(0))

        val format = z0.q_2()
        // The target-first form with a format: the format must land in player.j0, and the
        // EventTime reported carries a null period while O.d.B is still unset.
        DispatchTask(pair, format, g1.g_2()).run()
        assertSame(format, player.j0)
        val (time, id, analytics) = sent.removeAt(0) as List<*>
        assertEquals(g1.EventTime(null) to 1017, time to id)
        assertEquals(6, (analytics as h1.c_2).a)

        val period = w1.c0_2()
        player.O.d.B = period
        val counters = g1.f_2()
        // After O.d.B is set, run 12 sends exactly one report, whose EventTime carries that period
        // and which holds counters; it also clears player.j0.
        run(12, pair, counters)
        val (time2, id2, report) = sent.single() as List<*>
        assertEquals(g1.EventTime(period) to 1020, time2 to id2)
        assertSame(counters, (report as b3.g_2).b)
        assertNull(player.j0)
    }

    @Test
    fun operationBatchAppliesWhenCountReachesZero() {
        val applied = ArrayList<List<Any?>>()
        val holder = g1.d0_2()
        val child = z0.q0_2()
        val state = object : g1.e0_2(3, e1_2(j1_2(arrayOf(child)), PeriodId("p0"), 0, 0), listOf(holder)) {
            override fun I(info: e1_2, change: Int, positionDiscontinuity: Boolean, reason: Any?, positionUs: Long, index: Int) {
                applied += listOf(info, positionDiscontinuity, reason, positionUs)
            }
        }
        val moved = e1_2(j1_2(arrayOf(child), mapOf("p1" to 500_000L)), PeriodId("p1"), 1_000_000, 0)
        // The count starts at 3: a batch of 1 lowers a0 to 2, and nothing is applied yet.
        run(27, state, g1.j0_2(1, true, 4, moved))
        assertEquals(2, state.a0)
        assertTrue(applied.isEmpty())
        // A batch of 2 brings the count to zero and applies once. Discontinuity true and reason 4
        // come from the earlier batch, even though this one carried false and null.
        run(27, state, g1.j0_2(2, false, null, moved))
        // The position 1_500_000 is the info's 1_000_000 plus the 500_000 recorded for p1.
        assertEquals(listOf(moved, true, 4, 1_500_000L), applied.removeAt(0))
        assertSame(child, holder.b)

        // With a0 at 1, a single batch applies at once. With no discontinuity the position is
        // -9223372036854775807, the same value as MediaUtil.TIME_UNSET, while reason 4 carries
        // over.
        state.a0 = 1
        run(27, state, g1.j0_2(1, false, null, moved))
        assertEquals(listOf(moved, false, 4, -9223372036854775807L), applied.single())
        assertEquals(false, state.c0)
    }

    @Test
    fun threadSettingsAndTasks() {
        val policy = StrictMode.ThreadPolicy.Builder().detectAll().build()
        var seen: List<Any?> = emptyList()
        // A fresh thread keeps the priority and StrictMode changes off the test thread, and join
        // also makes seen visible here.
        val work = Thread {
            run(13, c8.a_2(Process.THREAD_PRIORITY_BACKGROUND, policy), Runnable {
                seen = listOf(Process.getThreadPriority(Process.myTid()), StrictMode.getThreadPolicy().toString())
            })
        }
        work.start()
        work.join()
        assertEquals(listOf(Process.THREAD_PRIORITY_BACKGROUND, policy.toString()), seen)

        // Id 14 is expected to leave the Callable's 5 in ok.v; a Callable that throws hands that
        // same exception to failed.e.
        val ok = c8.i_2<Any?>()
        run(14, Callable { 5 }, a5.l_2(ok))
        assertEquals(5, ok.v)
        val failed = c8.i_2<Any?>()
        val error = Exception("x")
        run(14, Callable { throw error }, a5.l_2(failed))
        assertSame(error, failed.e)

        // v is set to 1 beforehand, so a null afterwards proves that id 22 overwrote it on
        // success. "a b" fails with URISyntaxException.
        val parsed = w6.h_2<Any?>().apply { v = 1 }
        run(22, "http://example.invalid/a", parsed)
        assertNull(parsed.v)
        val bad = w6.h_2<Any?>()
        run(22, "a b", bad)
        assertTrue(bad.e is URISyntaxException)
        // Id 25 likewise clears v on success, and passes a thrown error through unchanged.
        val done = w6.h_2<Any?>().apply { v = 1 }
        run(25, ff.e_2 {}, done)
        assertNull(done.v)
        val thrown = w6.h_2<Any?>()
        run(25, ff.e_2 { throw error }, thrown)
        assertSame(error, thrown.e)
    }

    @Test
    fun adsCallbacks() {
        var loaded: String? = null
        // Each ad callback records its payload. The bidding manager keeps signals and failure
        // apart, the show state keeps placement and completion, and the display keeps its back
        // observers.
        run(15, IUnityAdsLoadListener { loaded = it }, "p")
        assertEquals("p", loaded)
        val bidding = BiddingBaseManager()
        val signals = BiddingSignals()
        run(16, bidding, signals)
        run(17, bidding, "no fill")
        assertSame(signals, bidding.signals)
        assertEquals("no fill", bidding.failure)
        val show = ShowOperationState()
        run(18, show, "p")
        run(19, show, COMPLETED)
        assertEquals("p" to COMPLETED, show.started to show.completion)
        val display = FullScreenWebViewDisplay()
        val observer = d.v_2()
        run(20, display, observer)
        assertEquals(listOf(observer), display.backObservers)
    }

    @Test
    fun handOns() {
        // Each hand-on passes its payload on unchanged: "t" to the next h_2, "n" to the name
        // callback, and the same list object to g_2.
        val next = ea.h_2(null)
        run(23, ea.h_2(next), "t")
        assertEquals("t", next.a)
        var name: String? = null
        run(24, ef.e_2 { name = it }, "n")
        assertEquals("n", name)
        val items = arrayListOf<Any?>(1)
        var got: Any? = null
        run(26, xe.g_2 { got = it }, items)
        assertSame(items, got)
    }

    @Test
    fun metricsEventsReachTheSession() {
        val reported = ArrayList<Any>()
        val service = object : IMediaMetricsManager.Default() {
            override fun reportNetworkEvent(id: String, event: NetworkEvent, user: Int) { reported += event }
            override fun reportTrackChangeEvent(id: String, event: TrackChangeEvent, user: Int) { reported += event }
        }
        val handler = h1.h_2(PlaybackSession("s", MediaMetricsManager(service, 0)))
        val track = TrackChangeEvent.Builder(TrackChangeEvent.TRACK_TYPE_AUDIO).build()
        val network = NetworkEvent.Builder().setNetworkType(NetworkEvent.NETWORK_TYPE_WIFI).build()
        // Ids 28 and -1 both report through the session, so the fake service records the track
        // change and network events in the order they were called.
        run(28, handler, track)
        run(-1, handler, network)
        assertEquals(listOf(track, network), reported)
    }
}
