// Stand-in for an R8-merged holder of static helpers that the minifier placed under Glide's
// package as com.bumptech.glide.c_2 (Glide has no such class): file hashing and activity
// reporting from the Alipay SDK (not served), and material's
// TypefaceUtils.maybeCopyWithFontWeightAdjustment (not in material 1.4.0). Only the helpers the
// app's code calls.
package com.bumptech.glide;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import stats.StatsRecorder;

public class c_2 {
    /** SHA-256 of the file's bytes in lower-case hex, or null if it can't be read. */
    public static String e(File file) {
        if (file == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Records which activity a payment step ran in (name is the step). */
    public static void h(Object bizContext, Object activity, String name) {
        StatsRecorder.recordEvent(bizContext, "biz", name,
                activity == null ? "null" : activity.getClass().getName());
    }

    /**
     * The typeface with the system's font weight adjustment applied, or null when there is none
     * (before API 31, or no adjustment set).
     */
    public static Typeface w(Configuration configuration, Typeface typeface) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && configuration.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED
                && configuration.fontWeightAdjustment != 0 && typeface != null) {
            int weight = Math.min(Math.max(typeface.getWeight() + configuration.fontWeightAdjustment, 1), 1000);
            return Typeface.create(typeface, weight, typeface.isItalic());
        }
        return null;
    }

    /** The URL-encoded text decoded as UTF-8 (the first argument is not used). */
    public static String r(Object unused, String text) {
        try {
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    /** The bytes in lower-case hex (the first argument is not used). */
    public static String d(Object unused, byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /** MD5 of the text's UTF-8 bytes in lower-case hex. */
    public static String t(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return d(null, md5.digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device fingerprint the payment SDK sends as "u_fu": MD5 of the device's Android id, or
     * empty without a context.
     */
    public static String c(app.payment.PaymentContext request, android.content.Context context) {
        if (context == null) {
            return "";
        }
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : t(androidId);
    }

    /** Whether the wallet app of that package may be launched; no wallet is there, so false. */
    public static boolean p(String packageName) {
        return false;
    }
}
