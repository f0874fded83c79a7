/*
 * Holds one TransportHub for the whole process. Each call to initialize replaces the hub held, and
 * the volatile field makes that write visible to getInstance on other threads. TransportTarget is
 * a data class, so withPriority returns a changed copy, and targets with equal name and priority
 * are equal.
 */
package transport

import priority.UploadPriority

/** The upload runtime, set up once by the app; [getInstance] fails until then. */
class TransportHub private constructor(@JvmField val uploader: Uploader) {
    companion object {
        @Volatile private var instance: TransportHub? = null

        @JvmStatic
        fun initialize(uploader: Uploader) { instance = TransportHub(uploader) }

        @JvmStatic
        fun getInstance() = instance ?: throw IllegalStateException("Not initialized!")
    }
}

/** Sends what is queued for a target; [attempt] counts the tries. */
fun interface Uploader {
    fun upload(target: TransportTarget, attempt: Int)
}

/** Where reports go, and how urgently. */
data class TransportTarget(val name: String, val priority: UploadPriority = UploadPriority.DEFAULT) {
    fun withPriority(priority: UploadPriority) = copy(priority = priority)
}
