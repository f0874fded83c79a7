/*
 * Holds the script engine's pieces. EngineConnection records the bound service's binder and clears
 * it on disconnect; the field is volatile, so other threads see the current binder. Each
 * EvaluationTask pairs a byte limit with the completer that receives the evaluation's result.
 */
package jsengine

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import completion.ResultCompleter

/** The binding to the script engine's service; it keeps the service's binder while bound. */
class EngineConnection : ServiceConnection {
    @Volatile @JvmField var binder: IBinder? = null
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) { binder = service }
    override fun onServiceDisconnected(name: ComponentName?) { binder = null }
}

/** A status the script engine reports. */
class EngineStatus

/** An evaluation failed in the engine. */
class EvaluationFailure(message: String?) : Exception(message) {
    constructor() : this(null)
}

/** One evaluation: its result goes to [completer], read within [limits]. */
class EvaluationTask(@JvmField val limits: EvaluationLimits, @JvmField val completer: ResultCompleter)

class EvaluationLimits(@JvmField val maxBytes: Int)
