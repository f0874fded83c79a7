// Stand-in for a URI helper: f parses the string; the work b names is outside the project.
package u7

import java.net.URI

class Parsed(val uri: URI) {
    fun b() {}
}

object f_2 {
    @JvmStatic
    fun f(uri: String) = Parsed(URI(uri))
}
