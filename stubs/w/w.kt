// Stand-in for the file-provider path helper: an authority shares the context's own data, files and cache
// directories as roots.
package w

import android.content.Context
import java.io.File

/** Authority a and its roots b by name. */
class Roots(val a: String?, val b: Map<String, File>)

object d_2 {
    /**
     * The roots are always the data, files and cache directories, while androidx FileProvider
     * reads them from the paths XML named in the provider's meta-data and throws if there is none.
     */
    @JvmStatic
    fun c(context: Context, authority: Any?) = Roots(
        authority?.toString(),
        mapOf("data" to context.dataDir, "files" to context.filesDir, "cache" to context.cacheDir)
            .mapValues { it.value.canonicalFile },
    )

    /** The path without a trailing "/". */
    @JvmStatic
    fun a(path: String) = path.removeSuffix("/")
}
