/*
 * Pushes queued items through TransferJob.process and retries the ones it rejects, with growing
 * pauses, until none remain or the job's owner is cancelled. run() swallows any exception and then
 * clears job.thread.
 */
package sync;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;

import annotations.DialogTextWatcher;
import queue.QueuedItem;

public final class RetryWorker extends DialogTextWatcher {
  public final LinkedList items;
  public final TransferJob job;
  public final boolean force;

  public RetryWorker(TransferJob job, LinkedList<QueuedItem> items, boolean force) {
    this.job = job;
    this.items = items;
    this.force = force;
  }

  @Override public final void run() {
    try {
      this.retryPending(this.items, this.force);
    } catch (Exception e) {
      // ignore
    }
    this.job.thread = null;
  }

  public final void retryPending(LinkedList<QueuedItem> list, boolean force) {
    AbstractList<QueuedItem> pending = list;
    try {
      // Waits one second before the first pass; an interrupt restores the flag and ends the run
      // without processing anything.
      Thread.sleep((long) 1000.0F);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return;
    }
    var state = this.job.state;
    if (state.owner.isCancelled()) {
      return;
    }
    var retries = 0;
    while (pending.size() > 0) {
      if (state.owner.isCancelled()) {
        break;
      }
      pending.size();
      var deferred = new ArrayList<QueuedItem>();
      for (var item : pending) {
        if (!this.job.process(item, force)) {
          deferred.add(item);
        }
      }
      if (deferred.size() > 0) {
        // The pause index is capped at 5, so retries 0, 1 and 2 wait 10, 20 and 30 seconds, and
        // the sixth retry onward always waits 300.
        var delay = TransferJob.retryDelays[Math.min(retries, 5)];
        ++retries;
        try {
          Thread.sleep((long) delay * 1000L);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
      pending = deferred;
    }
  }
}
