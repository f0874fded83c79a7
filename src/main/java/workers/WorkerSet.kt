package workers

import java.util.concurrent.ExecutorService

/** The background workers; [diskWriter] runs file writes in order. */
class WorkerSet(@JvmField val diskWriter: ExecutorService)
