package openid;

/** One answer of the Flyme OpenID provider: its code (1000 = ok), the value and its expiry. */
public final class OpenIdResult {
    public int code;
    public Object value;
    public long expiresAt;
}
