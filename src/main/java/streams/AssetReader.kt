/*
 * Reads an asset into memory buffer by buffer and stops once more than maxBytes are held, then
 * decodes at most maxBytes bytes as UTF-8.
 */
package streams

import android.content.res.AssetFileDescriptor
import sizing.SizeLimitException
import java.io.ByteArrayOutputStream

object AssetReader {
    /** Reads [fd] as UTF-8 text of at most [maxBytes] bytes; a longer text is cut when [truncate], else fails. */
    @JvmStatic
    fun readText(fd: AssetFileDescriptor, maxBytes: Int, truncate: Boolean): String {
        val out = ByteArrayOutputStream()
        fd.createInputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (out.size() <= maxBytes) {
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
            }
        }
        // An asset of exactly maxBytes reads to end of stream without passing the limit, so only a
        // longer one can fail here.
        if (out.size() > maxBytes && !truncate) throw SizeLimitException("Text exceeds $maxBytes bytes")
        return String(out.toByteArray(), 0, minOf(out.size(), maxBytes), Charsets.UTF_8)
    }
}
