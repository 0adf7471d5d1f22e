// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

import app.store.SqliteStore;

/** What the app tells the engine: enabled state, consent, instance id, event interceptor. */
public class MeasurementFrontend extends InitializableComponent {
    public SqliteStore interceptor;
    public final ResetPolicy resetPolicy;
    public Boolean enabled;
    public ConsentSettings consent = ConsentSettings.DEFAULT;
    public int consentSource = 100;
    public String instanceId;
    public boolean running;

    public MeasurementFrontend(AppContext context) {
        super(context);
        resetPolicy = new ResetPolicy(context);
    }

    @Override
    public boolean doInitialize() {
        return false;
    }

    /** Sets collection on or off (null clears the app's choice); stored when persist. */
    public void setEnabled(Boolean enabled, boolean persist) {
        this.enabled = enabled;
        getAppContext().collectionState = Boolean.FALSE.equals(enabled) ? 3 : 0;
        if (persist && getAppContext().store.getPrefs() != null) {
            if (enabled == null) {
                getAppContext().store.getPrefs().edit().remove("measurement_enabled").apply();
            } else {
                getAppContext().store.getPrefs().edit().putBoolean("measurement_enabled", enabled).apply();
            }
        }
    }

    /** Takes consent from source (a lower number wins) at time. */
    public void applyConsent(ConsentSettings settings, int source, long time) {
        if (source <= consentSource) {
            consent = settings;
            consentSource = source;
            if (getAppContext().store.getPrefs() != null) {
                getAppContext().store.getPrefs().edit().putString("consent_settings", settings.serialize()).putInt("consent_source", source).apply();
            }
        }
    }

    public void setConsent(ConsentSettings settings) {
        consent = settings;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void start() {
        running = true;
    }
}
