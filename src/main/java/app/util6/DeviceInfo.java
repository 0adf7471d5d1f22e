/*
 * Declares two string getters and a boolean background-running query, none taking arguments.
 */
package app.util6;

public interface DeviceInfo {
    public String getAndroidId();

    public String getSubscriberId();

    public boolean isBackgroundRunning();
}
