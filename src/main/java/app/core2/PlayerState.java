/*
 * Mutable holder of media playback fields plus app identity values, built on
 * InitializableComponent; doInitialize reports success at once with no work, and utils() reaches
 * the engine utilities through the component's AppContext.
 */
package app.core2;

import java.util.List;

public final class PlayerState extends InitializableComponent {
    public String mediaUrl;

    public String mediaId;

    public String source;

    public String language;

    public String title;

    public int bufferState;

    public int state;

    public long position;

    public List tracks;

    public long duration;

    public String errorMessage;

    /** The app's identity, filled in by the engine's startup (MeasurementTask kind 8). */
    public String installer;
    public String versionName;
    public int versionCode;
    public long timestamp;
    public String gaAppId;
    public List safelist;
    public int instantApp;
    public long initTime;

    public EngineUtils utils() {
        return getAppContext().utils;
    }

    @Override
    public final boolean doInitialize() {
        return true;
    }

    /**
     * The AppContext is handed to the superclass, where utils() later reads it through
     * getAppContext.
     */
    public PlayerState(AppContext appContext) {
        super(appContext);
    }
}
