package app.service;

/**
 * A feature of a remote service, by name and version.
 */
public class ServiceFeatures {

    /** No features. */
    public static final ServiceFeatures[] EMPTY = new ServiceFeatures[0];

    public final String name;
    public final long version;

    public ServiceFeatures(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
