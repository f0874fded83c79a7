/*
 * Returns a stored random UUID, generating and committing one on the first call. The method is
 * synchronized, so two first calls on one instance cannot create different ids.
 */
package installations

import android.content.SharedPreferences
import java.util.UUID

/** Gives the app's installation id: made on the first load and kept in [prefs] from then on. */
class InstallationSource(private val prefs: SharedPreferences) {
    @Synchronized
    fun loadId(): String = prefs.getString("id", null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).commit() }
}
