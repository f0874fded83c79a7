package replies

/** The JavaScript channel's name for the reply wrapper. */
typealias ReplyAdapter = tasks.IndexedCallback
