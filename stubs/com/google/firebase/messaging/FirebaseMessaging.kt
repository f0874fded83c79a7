// Stand-in for the messaging SDK's entry point: a() is its blocking token lookup, done by the given source.
package com.google.firebase.messaging

import java.util.concurrent.Callable

class FirebaseMessaging(private val tokens: Callable<String>) {
    fun a(): String = tokens.call()
}
