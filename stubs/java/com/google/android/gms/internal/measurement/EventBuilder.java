// Stand-in for the builder of the measurement proto message of an event's parameter list
// (R8-minified as gms.internal.measurement.U_2 in the app; not served). isBuilt says the message in
// instance has been handed out, so copyOnWrite() copies it before the next change.
package com.google.android.gms.internal.measurement;

public final class EventBuilder {
    public boolean isBuilt;
    public Object instance = new Event();

    /** Copies the message so that a built one is not changed. */
    public void copyOnWrite() {
        Event old = (Event) instance;
        Event copy = new Event();
        copy.timestamp = old.timestamp;
        copy.params.addAll(old.params);
        instance = copy;
    }

    /** Adds a parameter. */
    public EventBuilder addParams(EventParamBuilder param) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ((Event) instance).params.add(param.param);
        return this;
    }

    /** The message built so far. */
    public Object buildPartial() {
        isBuilt = true;
        return instance;
    }
}
