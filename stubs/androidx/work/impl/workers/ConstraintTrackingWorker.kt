// Stand-in for androidx.work's constraint-tracking worker: its lock x, the "constraints changed" flag y and its future.
package androidx.work.impl.workers

import androidx.work.ListenableWorker

class ConstraintTrackingWorker : ListenableWorker() {
    val x = Any()
    var y = false
    val future = b5.k_2<Result>()
}
