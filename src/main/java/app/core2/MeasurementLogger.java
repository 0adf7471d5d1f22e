package app.core2;

import android.util.Log;

/** The measurement engine's log, one channel for each level. */
public final class MeasurementLogger extends InitializableComponent {
    public static final String TAG = "FA";

    public final LogChannel alert = new LogChannel(Log.ERROR);
    public final LogChannel warn = new LogChannel(Log.WARN);
    public final LogChannel notice = new LogChannel(Log.INFO);
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel trace = new LogChannel(Log.VERBOSE);
    /** The names the scheduler's code uses for the error, warning and info channels. */
    public final LogChannel errorLogger = alert;
    public final LogChannel warningLogger = warn;
    public final LogChannel infoLogger = info;
    /** The names the startup task (MeasurementTask) uses. */
    public final LogChannel error = alert;
    public final LogChannel warning = warn;
    public final LogChannel verbose = trace;
    public final LogChannel serviceError = new LogChannel(Log.ERROR);

    public MeasurementLogger(AppContext context) {
        super(context);
    }

    @Override
    public boolean doInitialize() {
        return false;
    }

    public static LogAppId safeId(String appId) {
        return safeAppId(appId);
    }

    /** The app id as it may be logged; null stays null. */
    public static LogAppId safeAppId(String appId) {
        return appId == null ? null : new LogAppId(appId);
    }
}
