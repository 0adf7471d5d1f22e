// Stand-in for a Crashlytics settings step (R8-merged into MeasurementTask kind 18): it is given
// the settings manager and then runs its action.
package app.highlights;

import app.service.FetchSettingsManager;

public class DeleteHighlightsContinuation {
    public final Runnable action;
    public FetchSettingsManager manager;

    public DeleteHighlightsContinuation(Runnable action) {
        this.action = action;
    }

    public static void process(DeleteHighlightsContinuation continuation, FetchSettingsManager manager) {
        continuation.manager = manager;
        if (continuation.action != null) {
            continuation.action.run();
        }
    }
}
