package app.session;

import app.crypto.SecureRandomHolder;

/**
 * The session part of a device packet (TaskHolder.buildPacket): protocol version, flags and the
 * session key. prepare() makes a 16-byte key when the session has none yet.
 */
public final class Session {
    public byte version = 1;
    public byte flags;
    public byte[] key;

    public void prepare() {
        if (key == null) {
            key = new byte[16];
            SecureRandomHolder.getRandom().nextBytes(key);
        }
    }
}
