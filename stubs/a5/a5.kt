// Stand-in for the work library's foreground-info runnable (a5.t_2) and a task wrapper (a5.l_2).
package a5

import androidx.work.ListenableWorker

/** Foreground runnable: its own future w and the worker z. */
class t_2(val w: b5.k_2<Any?>, val z: ListenableWorker)

/** Holds the task completion source w. */
class l_2(val w: Any?)
