package app.reactive;

import A1.G_2;

import io.reactivex.f_2;

import r9.e_2;

import app.reactive.d_2;

/**
 * Serialized access wrapper to a subject.
 *
 */
public final class SerializedSubject extends SubjectBase {

  /** Set while a thread is emitting. */
  public boolean               emitting;
  /** Queue used to maintain missed values. */
  public G_2                   queue;
  /**
   * Indicates a terminal event has been received and the rest of
   * events should be ignored.
   */
  public volatile boolean      done;

  /**
   * Receives every signal; the emitting flag lets only one thread call it at a time.
   */
  public final d_2             downstream;

  public SerializedSubject(d_2 downstream) {
    this.downstream = downstream;
  }

  @Override
  public final void c(f_2 observer) {
    downstream.subscribe(observer);
  }

  /**
   * Loop while there are missed emissions or termination.
   */
  public void drainLoop() {
    // Delivery happens outside the lock so other threads can queue signals meanwhile. The loop
    // ends only when it finds no queue under the lock, and it clears emitting in that same step.
    outer:
    for (;;) {
      G_2 q;

      synchronized (this) {
        q = this.queue;
        if (q == null) {
          emitting = false;
          return;
        }

        this.queue = null;
      }
      d_2 actual = this.downstream;
      // each node holds four values followed by a link to the next node
      for (Object[] node = (Object[]) q.c; node != null; node = (Object[]) node[4]) {
        for (int i = 0; i < 4; i++) {
          Object o = node[i];
          if (o == null) {
            break;
          }
          if (o == r9.f_2.COMPLETE) {
            actual.onComplete();
            // After a terminal signal, the rest of that batch is skipped and the queue is checked
            // again.
            continue outer;
          }
          if (o instanceof r9.d_2) {
            actual.onError(((r9.d_2) o).a);
            continue outer;
          }
          if (o instanceof e_2) {
            actual.onSubscribe(((e_2) o).a);
          } else {
            actual.onNext(o);
          }
        }
      }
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
        G_2 q = queue;
        if (q == null) {
          q = new G_2();
          queue = q;
        }
        q.f(r9.f_2.COMPLETE);
        return;
      }
      emitting = true;
    }
    downstream.onComplete();
  }

  @Override
  public void onError(Throwable t) {
    // A late error is not delivered downstream; it goes to F4.a_2.s instead.
    if (done) {
      F4.a_2.s(t);
      return;
    }

    boolean reportDirect = false;
    synchronized (this) {
      if (done) {
        reportDirect = true;
      } else {
        done = true;

        if (emitting) {
          G_2 q = queue;
          if (q == null) {
            q = new G_2();
            queue = q;
          }

          r9.d_2 error = new r9.d_2(t);
          ((Object[]) q.c)[0] = error;
          return;
        }
        emitting = true;
      }
    }

    if (reportDirect) {
      F4.a_2.s(t);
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
        G_2 q = queue;
        if (q == null) {
          q = new G_2();
          queue = q;
        }
        q.f(t);
        return;
      }
      emitting = true;
    }
    downstream.onNext(t);
    // Delivers anything that other threads queued during the onNext call above.
    drainLoop();
  }

  @Override
  public void onSubscribe(mb.c_2 s) {
    boolean cancel = done;
    if (!cancel) {
      synchronized (this) {
        if (!done) {
          if (emitting) {
            G_2 q = queue;
            if (q == null) {
              q = new G_2();
              queue = q;
            }
            q.f(new e_2(s));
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
      s.cancel();
    } else {
      downstream.onSubscribe(s);
      drainLoop();
    }
  }
}
