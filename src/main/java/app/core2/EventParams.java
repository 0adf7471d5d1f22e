/*
 * Holds one event's parameter Bundle and prints it as the Bundle prints itself.
 */
package app.core2;

import android.os.Bundle;

/** The parameters of an event. */
public final class EventParams {
    public final Bundle bundle;

    public EventParams(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        return bundle.toString();
    }
}
