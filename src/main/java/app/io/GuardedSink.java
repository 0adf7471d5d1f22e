package app.io;

import app.io.g_2;

/** Forwarding sink that marks its state done only once and then finishes it on close. */
public final class GuardedSink extends Ga.n_2 {

    public final g_2 owner;
    public final X5.m_2 state;

    @Override
    public final void close() {
        g_2 lock = owner;
        X5.m_2 current = state;
        // Checking and setting the flag under the owner's lock lets only the first close proceed;
        // the remaining steps run once, outside the lock.
        synchronized (lock) {
            if (current.a) {
                return;
            }
            current.a = true;
        }
        super.close();
        ((G0.y_2) state.b).f();
    }

    public GuardedSink(g_2 owner, X5.m_2 state, Ga.D_2 sink) {
        super(sink);
        this.owner = owner;
        this.state = state;
    }
}
