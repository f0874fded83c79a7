package requests

/** An RTSP message's parts: its status [number], headers ([first]) and body ([second]). */
class MessageParts(val number: Int, val first: Any?, val second: Any?)
