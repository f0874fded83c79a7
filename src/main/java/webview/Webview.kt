/*
 * InstanceManager hands out ids by identity rather than equals, numbering from 0 in the order of
 * insertion: add(a) gives 0, add(b) gives 1, and a second add(a) gives 0 again. Every method is
 * synchronized, so adds made at the same time never share an id.
 */
package webview

import support.ProxyApi
import java.util.IdentityHashMap

/** Gives each instance shared with the script side an identifier. */
class InstanceManager {
    private val ids = IdentityHashMap<Any, Long>()

    @Synchronized fun add(instance: Any): Long = ids.getOrPut(instance) { ids.size.toLong() }
    @Synchronized fun contains(instance: Any?) = ids.containsKey(instance)
    @Synchronized fun identifierOf(instance: Any?): Long? = ids[instance]
}

/** A JavaScript channel: its messages go to the script side through [api]. */
class JsChannel(@JvmField val api: ProxyApi)
