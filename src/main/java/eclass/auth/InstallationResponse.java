/*
 * Immutable value object for an installation result: URI, fid, refresh token, auth token and
 * response code. equals and hashCode compare field by field and treat nulls as equal to nulls. A
 * non-zero response code is compared and hashed through TextBuilder helpers. toString turns code 1
 * into OK and code 2 into BAD_CONFIG; any other code prints as "null".
 */
package eclass.auth;

import app.media.TextBuilder;

public final class InstallationResponse {

    /**
     * The publicKey argument is stored as fid.
     */
    public InstallationResponse(String uri, String publicKey, String refreshToken, TokenResult token, int responseCode) {

        this.uri = uri;
        this.fid = publicKey;
        this.refreshToken = refreshToken;
        this.authToken = token;
        this.responseCode = responseCode;
    }

    public boolean equals(Object o) {

        if (o == this) {

            return true;

        } else if (o instanceof InstallationResponse) {

            InstallationResponse that = (InstallationResponse) o;

            // A zero response code equals only another zero; a non-zero code is compared through
            // TextBuilder.sameCode, not with ==.
            return (this.uri == null ? that.uri == null : this.uri.equals(that.uri)) && (this.fid == null ? that.fid == null : this.fid.equals(that.fid)) && (this.refreshToken == null ? that.refreshToken == null : this.refreshToken.equals(that.refreshToken)) && (this.authToken == null ? that.authToken == null : this.authToken.equals(that.authToken)) && (this.responseCode == 0 ? that.responseCode == 0 : TextBuilder.sameCode(this.responseCode, that.responseCode));

        } else {

            return false;
        }
    }

    public int hashCode() {

        // Each field multiplies the running hash by 1000003, then XORs in that field's hash, with
        // null and a zero code adding 0. Field order therefore changes the result.
        int hash = 1;

        hash *= 1000003;
        hash ^= this.uri == null ? 0 : this.uri.hashCode();
        hash *= 1000003;
        hash ^= this.fid == null ? 0 : this.fid.hashCode();
        hash *= 1000003;
        hash ^= this.refreshToken == null ? 0 : this.refreshToken.hashCode();
        hash *= 1000003;
        hash ^= this.authToken == null ? 0 : this.authToken.hashCode();
        hash *= 1000003;
        hash ^= this.responseCode == 0 ? 0 : TextBuilder.codeHash(this.responseCode);

        return hash;
    }

    public String toString() {

        // The refresh token and auth token are printed in full.
        return "InstallationResponse{"
                + "uri=" + uri
                + ", fid=" + fid
                + ", refreshToken=" + refreshToken
                + ", authToken=" + authToken
                + ", responseCode=" + (responseCode != 1 ? responseCode != 2 ? "null" : "BAD_CONFIG" : "OK")
                + "}";
    }

    public final String uri, fid, refreshToken;

    public final TokenResult authToken;

    public final int responseCode;
}
