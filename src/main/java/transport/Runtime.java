package transport;

import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.time.Clock;

/** The transport runtime's parts: its clocks, scheduler, uploader and work initializer. */
public final class Runtime {
    public final Clock eventClock;
    public final Clock uptimeClock;
    public final Scheduler scheduler;
    public final Uploader uploader;

    public Runtime(Clock eventClock, Clock uptimeClock, Scheduler scheduler, Uploader uploader, WorkInitializer initializer) {
        this.eventClock = eventClock;
        this.uptimeClock = uptimeClock;
        this.scheduler = scheduler;
        this.uploader = uploader;
        // Events left from an earlier run are scheduled again.
        initializer.ensureContextsScheduled();
    }
}
