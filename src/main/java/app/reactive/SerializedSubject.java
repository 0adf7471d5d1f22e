package app.reactive;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.Subject;

/**
 * Serialized access wrapper to a subject.
 *
 */
public final class SerializedSubject extends SubjectBase {

  /** Set while a thread is emitting. */
  public boolean               emitting;
  /** Queue used to maintain missed values. */
  public AppendOnlyLinkedArrayList<Object> queue;
  /**
   * Indicates a terminal event has been received and the rest of
   * events should be ignored.
   */
  public volatile boolean      done;

  /**
   * Receives every signal; the emitting flag lets only one thread call it at a time.
   */
  public final Subject         downstream;

  public SerializedSubject(Subject downstream) {
    this.downstream = downstream;
  }

  @Override
  protected final void subscribeActual(Observer observer) {
    downstream.subscribe(observer);
  }

  /**
   * Loop while there are missed emissions or termination.
   */
  public void drainLoop() {
    // Delivery happens outside the lock so other threads can queue signals meanwhile. The loop
    // ends only when it finds no queue under the lock, and it clears emitting in that same step.

    for (;;) {
      AppendOnlyLinkedArrayList<Object> q;

      synchronized (this) {
        q = this.queue;
        if (q == null) {
          emitting = false;
          return;
        }

        this.queue = null;
      }
      Subject actual = this.downstream;
      // Each queued signal in turn (values, a subscription, completion or an error); after a
      // terminal signal the rest of that batch is skipped and the queue is checked again.
      q.accept(actual);
    }
  }

  @Override
  public void onComplete() {
    // This unlocked read of the volatile flag is a fast path; the flag is checked again under the
    // lock.
    if (done) {
      return;
    }
    synchronized (this) {
      if (done) {
        return;
      }
      done = true;
      // Another thread is emitting, so completion is queued for that thread to deliver.
      if (emitting) {
        AppendOnlyLinkedArrayList<Object> q = queue;
        if (q == null) {
          q = new AppendOnlyLinkedArrayList<>(4);
          queue = q;
        }
        q.add(NotificationLite.complete());
        return;
      }
      emitting = true;
    }
    downstream.onComplete();
  }

  @Override
  public void onError(Throwable t) {
    // A late error is not delivered downstream; it goes to RxJavaPlugins.onError instead.
    if (done) {
      RxJavaPlugins.onError(t);
      return;
    }

    boolean reportDirect = false;
    synchronized (this) {
      if (done) {
        reportDirect = true;
      } else {
        done = true;

        if (emitting) {
          AppendOnlyLinkedArrayList<Object> q = queue;
          if (q == null) {
            q = new AppendOnlyLinkedArrayList<>(4);
            queue = q;
          }

          q.setFirst(NotificationLite.error(t));
          return;
        }
        emitting = true;
      }
    }

    if (reportDirect) {
      RxJavaPlugins.onError(t);
      return;
    }
    downstream.onError(t);
  }

  @Override
  public void onNext(Object t) {
    if (done) {
      return;
    }
    synchronized (this) {
      if (done) {
        return;
      }
      if (emitting) {
        AppendOnlyLinkedArrayList<Object> q = queue;
        if (q == null) {
          q = new AppendOnlyLinkedArrayList<>(4);
          queue = q;
        }
        q.add(NotificationLite.next(t));
        return;
      }
      emitting = true;
    }
    downstream.onNext(t);
    // Delivers anything that other threads queued during the onNext call above.
    drainLoop();
  }

  @Override
  public void onSubscribe(Disposable s) {
    boolean cancel = done;
    if (!cancel) {
      synchronized (this) {
        if (!done) {
          if (emitting) {
            AppendOnlyLinkedArrayList<Object> q = queue;
            if (q == null) {
              q = new AppendOnlyLinkedArrayList<>(4);
              queue = q;
            }
            q.add(NotificationLite.disposable(s));
            return;
          }
          emitting = true;
        } else {
          cancel = true;
        }
      }
    }
    // A subscription arriving after termination is cancelled rather than forwarded.
    if (cancel) {
      s.dispose();
    } else {
      downstream.onSubscribe(s);
      drainLoop();
    }
  }
}
