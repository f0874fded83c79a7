/*
 * Each check throws an exception with no message when its condition is false, and returns
 * otherwise. warn logs the message and the exception's stack trace at warning level.
 */
package util

import android.util.Log

/** Argument and state checks, and a warning log with its exception. */
object Assertions {
    @JvmStatic
    fun checkArgument(expression: Boolean) {
        if (!expression) throw IllegalArgumentException()
    }

    @JvmStatic
    fun checkState(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }

    @JvmStatic
    fun warn(tag: String, message: String, throwable: Exception) {
        Log.w(tag, message, throwable)
    }
}
