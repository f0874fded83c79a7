package sizing

/** A text was longer than its limit. */
class SizeLimitException(message: String?) : Exception(message)
