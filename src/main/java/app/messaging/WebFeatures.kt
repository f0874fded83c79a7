/*
 * Checks whether the installed WebView supports a feature by looking its name up in the set that
 * the WebView glue publishes. ReplyProxy only wraps the page's reply boundary.
 */
package app.messaging

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface

/** WebView features that the installed WebView may support. */
object WebFeatures {
    /** The features the installed WebView reports; the WebView glue sets it when it loads. */
    @JvmField
    @Volatile
    var webViewFeatures: Set<String> = emptySet()

    @JvmField
    val messagePayload = Feature("WEB_MESSAGE_ARRAY_BUFFER")

    class Feature(private val name: String) {
        // This is false for every feature until webViewFeatures is set, because the set starts
        // empty.
        fun isSupported() = name in webViewFeatures
    }
}

/** The app-side peer of the page's reply proxy. */
class ReplyProxy(@JvmField val boundary: JsReplyProxyBoundaryInterface)
