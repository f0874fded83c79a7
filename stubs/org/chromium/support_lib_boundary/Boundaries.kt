// Stand-in for the WebView support library's boundary interfaces, through which the app and the
// installed WebView talk; only the members this project calls.
package org.chromium.support_lib_boundary

import android.net.Uri
import android.webkit.WebView
import java.lang.reflect.InvocationHandler
import java.util.concurrent.Callable

interface WebMessageListenerBoundaryInterface {
    fun onPostMessage(view: WebView?, message: InvocationHandler, sourceOrigin: Uri, isMainFrame: Boolean, reply: InvocationHandler)
    fun getSupportedFeatures(): Array<String?>?
}

interface JsReplyProxyBoundaryInterface {
    fun getOrCreatePeer(creationCallable: Callable<Any?>): Any?
}

interface WebMessageBoundaryInterface {
    val ports: Array<InvocationHandler>
    val messagePayload: InvocationHandler?
    val data: String?
}

interface WebMessagePayloadBoundaryInterface {
    val type: Int
    val asString: String?
    val asArrayBuffer: ByteArray?
}

interface WebMessagePortBoundaryInterface

fun interface WebSettingsBoundaryInterface {
    fun setPaymentRequestEnabled(enabled: Boolean)
}
