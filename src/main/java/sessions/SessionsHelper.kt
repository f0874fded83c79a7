/*
 * Caches one SessionsHelper per AppHandle under a lock, so every forApp call with an equal handle
 * returns the same instance.
 */
package sessions

import core.AppHandle
import java.util.WeakHashMap

/** The sessions service of one app, made once per app. */
class SessionsHelper private constructor(@JvmField val app: AppHandle) {
    companion object {
        private val byApp = WeakHashMap<AppHandle, SessionsHelper>()

        @JvmStatic
        fun forApp(app: AppHandle): Any = synchronized(byApp) { byApp.getOrPut(app) { SessionsHelper(app) } }
    }
}
