// Stand-in for androidx.core's JobIntentService.JobServiceEngineImpl.WrapperWorkItem (package-private
// in androidx.core.app): a JobScheduler work item, completed through its job's parameters.
package app.compat;

import android.app.job.JobWorkItem;
import android.content.Intent;

public class JobWorkItemWrapper implements WorkItem {
    final JobEngine engine;
    final JobWorkItem jobWork;

    public JobWorkItemWrapper(JobEngine engine, JobWorkItem jobWork) {
        this.engine = engine;
        this.jobWork = jobWork;
    }

    @Override
    public Intent getIntent() {
        return jobWork.getIntent();
    }

    @Override
    public void complete() {
        synchronized (engine.lock) {
            if (engine.jobParams != null) {
                engine.jobParams.completeWork(jobWork);
            }
        }
    }
}
