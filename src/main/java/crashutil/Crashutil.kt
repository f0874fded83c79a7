/*
 * Saves crash metadata as one text file per session and kind, such as "<session>.user" under
 * filesDir/crash-metadata, replacing earlier content. A null user id writes an empty file.
 * TextUtil cuts text to a maximum length.
 */
package crashutil

import android.content.Context
import org.json.JSONArray
import java.io.File

/** Writes a session's crash metadata as files under the app's files dir. */
class MetadataWriter(context: Context) {
    private val dir = File(context.filesDir, "crash-metadata")

    fun write(list: List<*>, sessionId: String) = save(sessionId, "list", JSONArray(list).toString())
    fun writeUserId(userId: String?, sessionId: String) = save(sessionId, "user", userId.orEmpty())

    private fun save(sessionId: String, kind: String, text: String) {
        dir.mkdirs()
        File(dir, "$sessionId.$kind").writeText(text)
    }
}

object TextUtil {
    /** [text] cut to at most [max] characters. */
    @JvmStatic
    fun truncate(max: Int, text: String) = text.take(max)
}
