package app.crypto;

import java.security.SecureRandom;

/** One SecureRandom shared by the code that makes nonces and packet padding. */
public final class SecureRandomHolder {
    public static final SecureRandom random = new SecureRandom();

    private SecureRandomHolder() {
    }

    public static SecureRandom getRandom() {
        return random;
    }
}
