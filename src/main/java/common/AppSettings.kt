package common

/** The app settings that the settings loader hands on once they are read. */
class AppSettings

/** A clock tag handed to a factory. */
class ClockSource(@JvmField val id: Int)
