package app.defaults;

/** Settings of the payment SDK's local web pages: the version of the local page bundle, if any. */
public final class DefaultsConfig {
    public Object localConfigVersion;
}
