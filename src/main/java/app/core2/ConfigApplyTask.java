/*
 * Runnable that stores an owner, two events, a delay and a restart flag at construction, and on
 * each run forwards them unchanged to the owner's applyEventChange with a null last argument;
 * because every field is final, each run makes the same call.
 */
package app.core2;

public final class ConfigApplyTask implements Runnable {
    public final TaskRunner owner;

    public final long delayMillis;

    public final ScheduledEvent first;

    public final ScheduledEvent second;

    public final boolean restart;

    public ConfigApplyTask(TaskRunner owner, ScheduledEvent first, ScheduledEvent second, long delayMillis, boolean restart) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.delayMillis = delayMillis;
        this.restart = restart;
    }

    @Override
    public final void run() {
        ScheduledEvent first = this.first;
        long delayMillis = this.delayMillis;
        boolean restart = this.restart;

        owner.applyEventChange(first, second, delayMillis, restart, null);
    }
}
