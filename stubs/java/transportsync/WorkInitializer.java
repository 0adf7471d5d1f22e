// Stand-in for datatransport's WorkInitializer (package-private constructor): the event store and
// the scheduler that the active transport contexts are handed to.
package transportsync;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

public class WorkInitializer {
    public final Object store;
    public final WorkScheduler handler;

    public WorkInitializer(Object store, WorkScheduler handler) {
        this.store = store;
        this.handler = handler;
    }
}
