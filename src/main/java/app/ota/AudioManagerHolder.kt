/*
 * Shares one nullable AudioManager across the app through a mutable static field.
 */
package app.ota

import android.media.AudioManager

/** Holds the AudioManager that DispatchTask task 0 fetched (null if the service is unavailable). */
object AudioManagerHolder {
    @JvmField
    var audioManager: AudioManager? = null
}
