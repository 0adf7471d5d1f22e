// Stand-in for the work queue of androidx.core's JobIntentService (mJobImpl, mCompatQueue,
// onHandleWork and processorFinished are not public in androidx.core.app; its CommandProcessor is
// merged into app.background.BackgroundTask case 6): the job engine (API 26+) or the queue of
// compat work, the handler of each item, and the end of processing.
package app.compat;

import android.content.Intent;

import java.util.ArrayList;

public abstract class JobIntentServiceState {
    /** The JobScheduler engine, or null before API 26, when compatQueue holds the work. */
    public JobEngine jobImpl;
    public final ArrayList<WorkItem> compatQueue = new ArrayList<>();

    public abstract void onHandleWork(Intent intent);

    /** Called when the processor stops: restarts it if more work came, else stops the service. */
    public abstract void processorFinished();
}
