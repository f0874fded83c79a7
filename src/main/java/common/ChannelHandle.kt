package common

/** A handle that [id] tells apart: a task queue of the messenger, or a tag handed to a factory. */
class ChannelHandle(@JvmField val id: Int)
