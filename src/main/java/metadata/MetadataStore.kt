/*
 * Holds one crash session's metadata and writes its user id through the MetadataWriter only while
 * the id is marked as changed.
 */
package metadata

import crashutil.MetadataWriter
import workers.WorkerSet
import java.util.concurrent.atomic.AtomicMarkableReference

/** A crash session's metadata; the user id stays marked until [persistUserId] takes it for [writer]. */
class MetadataStore(@JvmField val writer: MetadataWriter, @JvmField val sessionId: String, @JvmField val executors: WorkerSet) {
    @JvmField val userIdRef = AtomicMarkableReference<String?>(null, false)

    /** Writes the user id if it changed since the last write. */
    fun persistUserId() {
        // Reading the id and clearing the mark happen together under the lock, so only one of two
        // concurrent calls writes a given change. The file write happens outside the lock.
        val id = synchronized(userIdRef) {
            if (!userIdRef.isMarked) return
            userIdRef.reference.also { userIdRef.set(it, false) }
        }
        writer.writeUserId(id, sessionId)
    }
}
