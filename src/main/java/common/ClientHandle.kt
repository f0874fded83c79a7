/*
 * Declares the callbacks through which an RTSP session's user receives the DESCRIBE and PAUSE
 * responses for one connection.
 */
package common

/** The session user's side of an RTSP [connection]: gets the DESCRIBE and PAUSE responses. */
abstract class ClientHandle(val connection: Any?) {
    /** [response] holds the headers (`first`) and the parsed session description (`second`). */
    abstract fun onDescribeResponse(response: TaggedPair)

    abstract fun onPauseResponse()
}
