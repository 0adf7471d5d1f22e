// Stand-in for androidx.core's JobIntentService.JobServiceEngineImpl (its fields are package-private
// in androidx.core.app; JobIntentService's CommandProcessor is merged into
// app.background.BackgroundTask case 6): the service, the current job's parameters and their lock.
package app.compat;

import android.app.Service;
import android.app.job.JobParameters;

public class JobEngine {
    public final Service service;
    public final Object lock = new Object();
    public JobParameters jobParams;

    public JobEngine(Service service) {
        this.service = service;
    }
}
