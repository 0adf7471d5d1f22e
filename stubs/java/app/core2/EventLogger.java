// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

/** The engine's event logger component; it needs no setup of its own. */
public class EventLogger extends InitializableComponent {
    public EventLogger(AppContext context) {
        super(context);
    }

    @Override
    public boolean doInitialize() {
        return false;
    }
}
