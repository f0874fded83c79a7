/*
 * Links the crash reporter's core to its session metadata. SettingsStore writes boolean flags with
 * apply, which saves without waiting for the disk.
 */
package reports

import android.content.SharedPreferences
import metadata.MetadataStore

/** The crash reporter's core; its [controller] holds the session metadata. */
class ReportCore(@JvmField val controller: ReportController)

class ReportController(@JvmField val metadata: MetadataStore)

/** The reporter's flags, kept in [prefs]. */
class SettingsStore(private val prefs: SharedPreferences) {
    fun set(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
