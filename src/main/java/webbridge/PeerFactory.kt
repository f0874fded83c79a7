/*
 * PeerFactory builds a new ReplyProxy around the boundary on every call, so the peer is not made
 * until a caller asks for it. TaskHolder keeps one mutable message port, which is null until it is
 * set.
 */
package webbridge

import app.messaging.ReplyProxy
import java.util.concurrent.Callable
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface

/** Makes the app-side peer of a reply proxy the first time it is asked for. */
class PeerFactory(private val boundary: JsReplyProxyBoundaryInterface, @JvmField val kind: Int) : Callable<Any?> {
    override fun call(): Any? = ReplyProxy(boundary)
}

/** Holds one message port. */
class TaskHolder {
    @JvmField
    var port: WebMessagePortBoundaryInterface? = null
}
