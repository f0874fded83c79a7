// Stand-in for an obfuscated index-tagged Runnable; index 26 writes the crash metadata's changed user id.
package androidx.lifecycle

import metadata.MetadataStore

class b0(private val target: Any?, private val index: Int) : Runnable {
    override fun run() {
        if (index == 26) (target as MetadataStore).persistUserId()
    }
}
