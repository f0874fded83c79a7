// Stand-in for the OTA plugin that owns an install: context x, file-provider authority A, the flag I that
// forces the package-installer path, and status reports (m) handed to its listener.
package ai

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import java.io.File

fun interface StatusListener {
    fun m(ok: Boolean, code: Int, message: String, a: Any?, b: Any?)
}

class e_2(val x: Context, val A: Any?, val I: Boolean, status: StatusListener) : StatusListener by status {
    /** Installs the APK through a package-installer session. */
    fun j(apk: File) {
        val installer = x.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        installer.openSession(installer.createSession(params)).use { session ->
            session.openWrite(apk.name, 0, apk.length()).use { out -> apk.inputStream().use { it.copyTo(out) } }
            val done = PendingIntent.getBroadcast(x, 0, Intent("ota.INSTALLED"), PendingIntent.FLAG_IMMUTABLE)
            session.commit(done.intentSender)
        }
    }
}
