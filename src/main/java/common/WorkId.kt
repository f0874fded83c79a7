package common

/** Identifies one unit of scheduled work. */
data class WorkId(val id: String)
