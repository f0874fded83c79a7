/*
 * Ties a chunk to its playlist URI, and lets a loader reach the playlist tracker through
 * owner.target.tracker.
 */
package streaming

import android.net.Uri
import playlists.PlaylistTracker

/** A loaded piece of a stream, from the playlist at [playlistUri]. */
class StreamChunk(@JvmField val playlistUri: Uri)

/** Loads chunks for its [owner]. */
class StreamLoader(@JvmField val owner: Owner) {
    class Owner(@JvmField val target: StreamSource)
}

/** A stream whose playlists [tracker] keeps. */
class StreamSource(@JvmField val tracker: PlaylistTracker)
