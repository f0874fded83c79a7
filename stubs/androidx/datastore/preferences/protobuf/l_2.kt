// Stand-in for an obfuscated IOException subclass: the error an RTSP session reports to its listener.
package androidx.datastore.preferences.protobuf

import java.io.IOException

class l_2 : IOException {
    constructor(message: String) : super(message)
    constructor(cause: Exception) : super(cause)
}
