// Stand-in for what realm-android's RealmObservableFactory keeps for one observed result set (its
// internals): the live results (listener) with their change listeners, and the per-thread
// reference counters (holder.ref).
package app.task;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ResultsSubscription {
    public final Results listener;
    public final Holder holder;

    public ResultsSubscription(Results listener, Holder holder) {
        this.listener = listener;
        this.holder = holder;
    }

    /** A live result set and the listeners told of its changes. */
    public static class Results {
        public final CopyOnWriteArrayList<ResultsListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(ResultsListener listener) {
            listeners.add(listener);
        }

        public void removeListener(ResultsListener listener) {
            listeners.remove(listener);
        }

        public void notifyChanged() {
            for (ResultsListener listener : listeners) {
                listener.onChange(this);
            }
        }
    }

    /** The reference counters, one for each thread. */
    public static final class Holder {
        public final ThreadLocal<StrongReferenceCounter> ref = ThreadLocal.withInitial(StrongReferenceCounter::new);
    }
}
