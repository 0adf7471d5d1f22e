package openid;

/** One cached id of the Flyme OpenID provider: the key asked for, its value and its expiry. */
public final class OpenIdEntry {
    public final String queryKey;
    public String value;
    public long expiresAt;

    public OpenIdEntry(String queryKey) {
        this.queryKey = queryKey;
    }
}
