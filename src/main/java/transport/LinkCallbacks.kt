/*
 * Declares the link's connect and suspend callbacks, and a plain holder of the app context, a wall
 * clock, a monotonic clock handle and a kind.
 */
package transport

import android.content.Context
import common.ChannelHandle
import common.ClockSource

/** The link's connection callbacks. */
interface LinkCallbacks {
    fun onConnected()
    fun onConnectionSuspended(cause: Int)
}

/** Makes context bundles for the transport over the app's [context]. */
class ContextBundleFactory(
    @JvmField val context: Context,
    @JvmField val wallClock: ClockSource,
    @JvmField val monotonicClock: ChannelHandle,
    @JvmField val kind: Int,
)
