/*
 * Subscription that adds each request accepted by q9.b_2.a to the parent's counter k and then
 * calls parent.e(). Its cancel sets the parent's h flag, runs and clears the Runnable held in c
 * and clears g. When j was zero, it also empties buffer b.
 */
package app.reactive;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.reactive.d_2;

/**
 * Subscription handed to the subscriber; forwards requests and cancellation
 * to the parent.
 *
 */
public final class InnerSubscription extends AtomicInteger implements g9.a_2  {

    public final d_2 parent;

    public InnerSubscription(d_2 parent) {
        this.parent = parent;
    }

    @Override
    public void request(long n) {
        if (q9.b_2.a(n)) {
            d_2 p = parent;
            AtomicLong r = p.k;
            // increment the total requested amounts, clamping at Long.MAX_VALUE
            long c;
            long u;
            // Example: with k at Long.MAX_VALUE - 5 and n = 10, the sum overflows to a negative
            // number and is clamped to Long.MAX_VALUE; once there, k no longer changes.
            do {
                c = r.get();
                if (c == Long.MAX_VALUE) {
                    break;
                }
                u = c + n;
                if (u < 0) {
                    u = Long.MAX_VALUE;
                }
            } while (!r.compareAndSet(c, u));

            p.e();
        }
    }

    @Override
    public void cancel() {
        if (parent.h) {
            return;
        }
        
        parent.h = true;

        // getAndSet lets only one caller see and run this Runnable.
        Runnable r = (Runnable) parent.c.getAndSet(null);
        if (r != null) {
            r.run();
        }

        parent.g.lazySet(null);
        if (parent.j.getAndIncrement() == 0) {
            parent.g.lazySet(null);
            n9.a_2 buffer = parent.b;
            // empty the buffer
            while (buffer.a() != null || buffer.a.get() != buffer.h.get()) {}
        }
    }
}
