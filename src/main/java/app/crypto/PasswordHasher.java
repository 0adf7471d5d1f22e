/*
 * Provides static helpers that turn text into bytes or a string. One is PBKDF2 key derivation with
 * 10000 iterations using HMAC-SHA256 or HMAC-SHA1. The other takes a SHA-256 digest of UTF-8 text
 * and passes it to BookmarkMapper.encode. Failures give empty results instead of exceptions.
 */
package app.crypto;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import codec.BookmarkMapper;

public abstract class PasswordHasher {
    /**
     * The digests sha256Hex checks against. It only hashes when "SHA-256" is found in this array.
     */
    public static final String[] algorithms;

    static {
        String[] strArr = new String[3];
        strArr[0] = "SHA-256";
        strArr[1] = "SHA-384";
        strArr[2] = "SHA-512";
        algorithms = strArr;
    }

    public static byte[] deriveKey(char[] password, byte[] salt, int keyLength, boolean useSha256) {
        try {
            // keyLength is in bits, so 256 gives a 32-byte result.
            PBEKeySpec pBEKeySpec = new PBEKeySpec(password, salt, 10000, keyLength);
            SecretKeyFactory instance = SecretKeyFactory.getInstance(useSha256 ? "PBKDF2WithHmacSHA256" : "PBKDF2WithHmacSHA1");
            return instance.generateSecret(pBEKeySpec).getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (InvalidKeySpecException e2) {
            e2.getMessage();
        }
        // Both catch blocks fall through to here, so a missing algorithm or a rejected spec
        // returns an empty array. Callers can spot failure by its zero length.
        return new byte[0];
    }

    public static String sha256Hex(String inputData) {
        // Null or empty input returns "" without hashing.
        if (!TextUtils.isEmpty(inputData)) {
            if (!TextUtils.isEmpty("SHA-256")) {
                int length = algorithms.length;
                int i = 0;
                while (i < length) {
                    if (algorithms[i].equals("SHA-256")) {
                        byte[] bytes;
                        try {
                            // UTF-8 is a standard charset on the platform, so the empty fallback
                            // is not reached in practice.
                            bytes = inputData.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            bytes = new byte[0];
                        }
                        byte[] digest;
                        if (bytes == null || TextUtils.isEmpty("SHA-256")) {
                            digest = new byte[0];
                        } else {
                            int j = 0;
                            while (true) {
                                if (j >= length) {
                                    digest = new byte[0];
                                    break;
                                }
                                if (algorithms[j].equals("SHA-256")) {
                                    try {
                                        MessageDigest instance = MessageDigest.getInstance("SHA-256");
                                        instance.update(bytes);
                                        digest = instance.digest();
                                    } catch (NoSuchAlgorithmException e2) {
                                        digest = new byte[0];
                                    }
                                    break;
                                }
                                j++;
                            }
                        }
                        // For SHA-256 the digest is 32 bytes, or empty when MessageDigest has no
                        // SHA-256. It is passed to encode either way.
                        return BookmarkMapper.encode(digest);
                    }
                    i++;
                }
                return "";
            }
        }
        return "";
    }
}
