// Stand-in for the work library's "retry" worker result.
package q4

import androidx.work.ListenableWorker

class k_2 : ListenableWorker.Result()
