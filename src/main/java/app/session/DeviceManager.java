package app.session;

/** The device's chat identity: the name its messages are sent under. */
public final class DeviceManager {
    public String userName;
}
