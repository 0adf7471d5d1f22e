package app.engine

/**
 * Told when a resource job finishes or is cancelled.
 */
interface JobListener {
    fun onJobComplete(job: ResourceJob, result: Any?)
    fun onJobCancelled(job: ResourceJob)
}
