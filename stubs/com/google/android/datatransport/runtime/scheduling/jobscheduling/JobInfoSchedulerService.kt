// Stand-in for the data-transport library's JobScheduler service; it runs no uploads itself.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

class JobInfoSchedulerService : JobService() {
    /**
     * Starts no upload and returns false, so JobScheduler counts the job as finished at once,
     * while the library's service starts an upload for the job's backend and priority.
     */
    override fun onStartJob(params: JobParameters?) = false
    override fun onStopJob(params: JobParameters?) = false
}
