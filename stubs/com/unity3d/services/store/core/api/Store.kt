// Stand-in for the ad SDK's store API: a() passes a store message to the receiver registered for an instance id.
package com.unity3d.services.store.core.api

import java.util.concurrent.ConcurrentHashMap

object Store {
    private val receivers = ConcurrentHashMap<Int, (String) -> Unit>()

    @JvmStatic
    fun register(instanceId: Int, receiver: (String) -> Unit) { receivers[instanceId] = receiver }

    @JvmStatic
    fun a(instanceId: Int, message: String) { receivers[instanceId]?.invoke(message) }
}
