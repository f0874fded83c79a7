package common

/** Two values with an int [tag] telling what they are for. */
class TaggedPair(@JvmField val tag: Int, @JvmField val first: Any?, @JvmField val second: Any?)
