// Stand-in for the builder of the measurement proto message of an event's parameter list
// (R8-minified as gms.internal.measurement.U_2; not served). c says the message in b has been
// handed out, so d() copies it before the next change.
package com.google.android.gms.internal.measurement;

public final class U_2 {
    public boolean c;
    public Object b = new V_2();

    /** Copies the message so that a built one is not changed. */
    public void d() {
        V_2 old = (V_2) b;
        V_2 copy = new V_2();
        copy.timestamp = old.timestamp;
        copy.params.addAll(old.params);
        b = copy;
    }

    /** Adds a parameter. */
    public U_2 j(X_2 param) {
        if (c) {
            d();
            c = false;
        }
        ((V_2) b).params.add(param.param);
        return this;
    }

    /** The message built so far. */
    public Object f() {
        c = true;
        return b;
    }
}
