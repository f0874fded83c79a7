// Stand-in for an obfuscated index-tagged Runnable; index 26 writes the crash metadata's changed user id.
package androidx.lifecycle

import metadata.MetadataStore

class b0(private val a: Any?, private val b: Int) : Runnable {
    override fun run() {
        if (b == 26) (a as MetadataStore).persistUserId()
    }
}
