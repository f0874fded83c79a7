package failures

/** An evaluation's result could not be read. */
class ResultFailure(message: String) : Exception(message)
