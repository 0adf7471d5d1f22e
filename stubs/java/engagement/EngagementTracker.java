// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here): counts engagement time between events.
package engagement;

public class EngagementTracker {
    public Object collector;
    public long lastEventTime;
    public long engagedTime;

    public void recordEngagement(boolean foreground, boolean report, long timestamp) {
        if (report) {
            engagedTime = 0;
        }
    }
}
