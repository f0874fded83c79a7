// Stand-in for the ad SDK's web-message route: a (0 for invocations, else callbacks) and the handler b.
package com.unity3d.services.core.webview

import android.net.Uri
import android.webkit.WebView
import app.messaging.ReplyProxy
import message.ReceivedMessage

class a_2(@JvmField val a: Int, @JvmField val b: Handler) {
    interface Handler {
        fun onHandleInvocation(view: WebView?, message: ReceivedMessage, sourceOrigin: Uri, isMainFrame: Boolean, reply: ReplyProxy)
        fun onHandleCallback(view: WebView?, message: ReceivedMessage, sourceOrigin: Uri, isMainFrame: Boolean, reply: ReplyProxy)
    }
}
