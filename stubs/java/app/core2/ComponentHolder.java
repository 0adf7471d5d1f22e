// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

/** The engine's component set up first by startup; it counts itself ready. */
public class ComponentHolder extends BaseComponent {
    public boolean ready;

    public ComponentHolder(AppContext context) {
        super(context);
    }

    public void setup() {
        if (ready) {
            throw new IllegalStateException("Can't initialize twice");
        }
        ready = true;
        getAppContext().readyCount.incrementAndGet();
    }
}
