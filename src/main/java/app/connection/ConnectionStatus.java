package app.connection;

/**
 * The outcome of connecting to a service: 0 means connected, any other code is the failure.
 */
public class ConnectionStatus {

    public final int statusCode;

    public ConnectionStatus(int statusCode) {
        this.statusCode = statusCode;
    }
}
