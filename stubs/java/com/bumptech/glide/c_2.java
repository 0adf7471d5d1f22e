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
        if (Build.VERSION.SDK_INT >= 31 && configuration.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED
                && configuration.fontWeightAdjustment != 0 && typeface != null) {
            int weight = Math.min(Math.max(typeface.getWeight() + configuration.fontWeightAdjustment, 1), 1000);
            return Typeface.create(typeface, weight, typeface.isItalic());
        }
        return null;
    }
}
