/*
 * Runnable that delivers a stored timestamp to its owner, casting the owner to EventSink for kind
 * 0 and to TaskRunner for any other kind, so an owner of the wrong type throws ClassCastException.
 */
package app.core2;

public final class DeferredTask implements Runnable {
  public final int kind;
  public final BaseComponent owner;
  public final long timestamp;

  public DeferredTask(BaseComponent owner, long timestamp, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.timestamp = timestamp;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        ((EventSink) owner).handleTimestamp(timestamp);
        break;
      default:
        TaskRunner runner = (TaskRunner) owner;
        ((AppContext) runner.context).getTracker().onElapsed(timestamp);
        runner.pendingTask = null;
        break;
    }
  }
}
