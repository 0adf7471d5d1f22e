package app.core2;

/** An app id as written to the log. */
public final class LogAppId {
    public final String appId;

    public LogAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        return appId;
    }
}
