package app.core2;

import android.app.job.JobParameters;

/** A job service that is told when its job's work is done. */
public interface JobFinisher {
    void finish(JobParameters parameters);
}
