/*
 * Immutable token result holding the token text, its expiration timestamp and a response code.
 * equals and hashCode follow the same null-tolerant, TextBuilder-delegated scheme as
 * InstallationResponse. toString labels codes 1, 2 and 3. createBuilder hands out a ValueBuilder
 * with its timestamp preset to 0.
 */
package eclass.auth;

import app.media.TextBuilder;

import app.builder.ValueBuilder;

public final class TokenResult {

    public static ValueBuilder createBuilder() {

        ValueBuilder builder = new ValueBuilder(9, (byte) 0);
        // Starts the builder's timestamp at 0 so an unset expiration reads as zero.
        builder.timestamp = 0L;

        return builder;
    }

    public TokenResult(String token, int responseCode, long tokenExpirationTimestamp) {

        this.token = token;
        this.expirationTimestamp = tokenExpirationTimestamp;
        this.responseCode = responseCode;
    }

    public boolean equals(Object o) {

        if (o == this) {

            return true;

        } else if (o instanceof TokenResult) {

            TokenResult that = (TokenResult) o;

            // The expiration must match exactly; a zero response code matches only zero.
            return (this.token == null ? that.token == null : this.token.equals(that.token)) && this.expirationTimestamp == that.expirationTimestamp && (this.responseCode == 0 ? that.responseCode == 0 : TextBuilder.sameCode(this.responseCode, that.responseCode));

        } else {

            return false;
        }
    }

    public int hashCode() {

        int hash = 1;

        hash *= 1000003;
        hash ^= this.token == null ? 0 : this.token.hashCode();
        long j = this.expirationTimestamp;
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves, the same way
        // Long.hashCode does.
        hash = (hash * 1000003) ^ ((int) (j ^ (j >>> 32)));
        hash *= 1000003;
        hash ^= this.responseCode == 0 ? 0 : TextBuilder.codeHash(this.responseCode);

        return hash;
    }

    public String toString() {

        // Codes 1, 2 and 3 print as OK, BAD_CONFIG and AUTH_ERROR; any other value prints as
        // "null".
        return "TokenResult{"
                + "token=" + token
                + ", tokenExpirationTimestamp=" + expirationTimestamp
                + ", responseCode=" + (responseCode != 1 ? responseCode != 2 ? responseCode != 3 ? "null" : "AUTH_ERROR" : "BAD_CONFIG" : "OK")
                + "}";
    }

    public final String token;
    public final long expirationTimestamp;
    public final int responseCode;
}
