/*
 * Starts playlist loads through a URI consumer. load always fetches the bundle's URI unless
 * deferral is allowed and a load is already pending; loadFrom fetches any URL directly.
 */
package playlists

import android.net.Uri
import util.ValueConsumer

/** The playlist at [uri]: [loader] fetches it; while a deferred load is pending, another deferred one is not started. */
class PlaylistBundle(@JvmField val uri: Uri, private val loader: ValueConsumer<Uri>) {
    @Volatile @JvmField var loadPending = false

    fun load(allowDeferred: Boolean) {
        if (!(allowDeferred && loadPending)) loadFrom(uri)
    }

    fun loadFrom(url: Uri) = loader.accept(url)
}

/** The playlist bundles by URI. */
class PlaylistTracker {
    @JvmField val bundles = HashMap<Any?, PlaylistBundle>()
}
