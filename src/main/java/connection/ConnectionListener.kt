/*
 * Callbacks for a service connection being made or suspended.
 */
package connection

/** What the app implements to hear of the service connection. */
interface ConnectionListener {
    fun onConnected(connectionHint: Any?)
    fun onConnectionSuspended(cause: Int)
}
