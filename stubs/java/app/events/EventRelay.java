// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.events;

/** Hands each event to its listener (MeasurementTask kind 5 runs the hand-off). */
public class EventRelay {
    public interface Listener {
        void onEvent(Event event);
    }

    public final Listener listener;

    public EventRelay(Listener listener) {
        this.listener = listener;
    }
}
