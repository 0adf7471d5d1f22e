// Stand-in for a Crashlytics settings step (R8-merged into MeasurementTask kind 18): it is given
// the settings manager and then runs its action.
package app.highlights;

import app.service.FetchSettingsManager;

public class SettingsStep {
    public final Runnable action;
    public FetchSettingsManager manager;

    public SettingsStep(Runnable action) {
        this.action = action;
    }

    public static void process(SettingsStep step, FetchSettingsManager manager) {
        step.manager = manager;
        if (step.action != null) {
            step.action.run();
        }
    }
}
