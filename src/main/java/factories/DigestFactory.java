/*
 * Pool factory for cache-key hashing: each create call returns a fresh holder with its own SHA-256
 * MessageDigest.
 */
package factories;

import com.bumptech.glide.util.pool.FactoryPools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import digest.DigestHolder;

/**
 * Makes the SHA-256 digest holders for the cache-key pool.
 */
public final class DigestFactory implements FactoryPools.Factory<DigestHolder> {
    public final int kind;

    public DigestFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public DigestHolder create() {
        try {
            return new DigestHolder(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
