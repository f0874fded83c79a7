package errors

/** A status of a kind that no update rule matches. */
class UnmatchedStateException : RuntimeException()
