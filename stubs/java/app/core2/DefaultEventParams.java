// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

/** The default event parameters one app sets (null clears them). */
public class DefaultEventParams {
    /** The value as handed over; read() gives it back. */
    public static final class Data {
        private final Object value;

        public Data(Object value) {
            this.value = value;
        }

        public Object read() {
            return value;
        }
    }

    public final String appId;
    public final Data data;

    public DefaultEventParams(String appId, Object value) {
        this.appId = appId;
        this.data = new Data(value);
    }
}
