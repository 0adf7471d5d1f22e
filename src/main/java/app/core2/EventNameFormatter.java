package app.core2;

/** Writes event and parameter names and app ids for the log. */
public final class EventNameFormatter {
    public String formatParamName(String name) {
        return name == null ? null : "param(" + name + ")";
    }

    public String formatAppId(String appId) {
        return String.valueOf(MeasurementLogger.safeAppId(appId));
    }
}
