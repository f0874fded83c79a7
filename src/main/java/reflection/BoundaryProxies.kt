/*
 * Wraps an invocation handler in a dynamic proxy of the requested interface, so every call on the
 * proxy reaches the handler. A null handler gives null.
 */
package reflection

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/** Views an invocation handler from the other side of the boundary as an interface of this side. */
object BoundaryProxies {
    @JvmStatic
    fun cast(type: Class<*>, handler: InvocationHandler?): Any? =
        if (handler == null) null else Proxy.newProxyInstance(BoundaryProxies::class.java.classLoader, arrayOf(type), handler)
}
