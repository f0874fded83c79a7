/*
 * Declares one callback that receives an analytics event's Bundle.
 */
package crash

import android.os.Bundle

/** Hears of analytics events that the crash reporter records. */
interface EventRecorder {
    fun onEventChanged(bundle: Bundle?)
}
