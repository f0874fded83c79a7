package core

/** One app instance that per-app services hang off. */
class AppHandle
