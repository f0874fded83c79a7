package example

import app.messaging.MultiRoleAdapter
import android.os.Bundle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Runs one job as an app would, with Robolectric as the Android host, and prints its result. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val data = Bundle().apply {
            putString("gcm.notification.title", "Update ready")
            putString("gcm.n.badge", "3")
        }
        val params = MultiRoleAdapter(data)
        println("title=${params.getBundleString("gcm.n.title")} badge=${params.getInteger("gcm.n.badge")}")
    }
}
