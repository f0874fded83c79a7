package app.ota

import android.media.AudioManager

/** Holds the AudioManager that DispatchTask job 0 fetched (null if the service is unavailable). */
object d_2 {
    @JvmField
    var a: AudioManager? = null
}
