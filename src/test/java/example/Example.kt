/*
 * Writes a two-byte file under the app's files directory and wraps it in a file URI. It hands
 * both, with an e_2 whose status reports are printed, to DispatchTask, and runs it on the test
 * thread. It then prints the action and data of the next activity that Robolectric recorded as
 * started.
 */
package example

import ai.e_2
import android.net.Uri
import app.ota.DispatchTask
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs the OTA APK-install job as an app would, with Robolectric as the Android host, and prints its result. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // The ota folder does not exist in a fresh files directory, so mkdirs must run before
        // writeBytes. The parent is never null here because the path has a folder part.
        val apk = File(context.filesDir, "ota/update.apk").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(0x50, 0x4b)) }
        val installer = e_2(context, "${context.packageName}.ota", false) { _, _, message, _, _ -> println("status: $message") }
        DispatchTask(installer, Uri.fromFile(apk), apk).run()
        val intent = shadowOf(context).nextStartedActivity
        println("${intent.action} ${intent.data}")
    }
}
