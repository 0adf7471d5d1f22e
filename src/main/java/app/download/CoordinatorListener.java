package app.download;

import app.service.FetchSettingsManager;

/**
 * The main listener of a listener coordinator (kind 0): the download events it gets go to the
 * coordinator's registered listeners.
 */
public final class CoordinatorListener {
    public final FetchSettingsManager owner;
    public final int kind;

    public CoordinatorListener(FetchSettingsManager owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
