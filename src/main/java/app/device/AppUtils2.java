/*
 * Static helpers used across the app: SHA-1 hex hashing, overflow-checked int addition, AES-CBC
 * string encryption with the Base64 IV woven into the Base64 ciphertext, a lazily built map from
 * message codes to string resources, a sticker whitelist query against another app's content
 * provider, cache-entry and charset parsing from HTTP headers for Volley, and view alpha and
 * visibility setters. encryptString and decryptString depend on one fixed character layout, so a
 * change to either must be made in both.
 */
package app.device;


import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyLog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ba.MatchResult;

import com.ralravik.eclass.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import r6.StringUtils;

import java.security.SecureRandom;

import android.util.Base64;


public abstract class AppUtils2 {
    /**
     * Shared by getViewAlpha and setViewAlpha; the first NoSuchMethodError from either clears it,
     * and from then on both go straight to the plain alpha methods.
     */
    public static boolean sAlphaSupported = true;
    public static Field sViewFlagsField;
    /**
     * Set after the first reflective lookup whether or not the field was found, so a missing field
     * is looked up only once and leaves sViewFlagsField null.
     */
    public static boolean sViewFlagsReady;
    public static Context sContext;
    /**
     * Built on the first getMessage call and reused afterwards; maps code strings to resolved
     * resource text.
     */
    public static HashMap sMessageCache;

    /**
     * Returns 40 lowercase hex characters. For example, byte 0xAB is formatted as "ab" because %x
     * prints a negative Byte as its unsigned value. Empty or null input, or any exception, gives
     * null.
     */
    public static String sha1Hex(String text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(text.getBytes("UTF-8"));
            byte[] digest = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", new Object[]{b}));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Searches from the given index rather than continuing a previous search, and returns null
     * when nothing further matches.
     */
    public static final MatchResult findMatch(Matcher matcher, int start, CharSequence input) {
        if (matcher.find(start)) {
            return new MatchResult(matcher, input);
        }
        return null;
    }

    /**
     * Adds in long so the true sum is kept. For example, 2147483647 + 1 gives 2147483648, which
     * casts to -2147483648; the two differ, so it throws "overflow: checkedAdd(2147483647, 1)".
     */
    public static int checkedAdd2(int left, int right) {
        long sum = (long) left + right;
        int result = (int) sum;
        if (sum == ((long) result)) {
            return result;
        }
        StringBuilder sb = new StringBuilder("overflow: checkedAdd(");
        sb.append(left);
        sb.append(", ");
        sb.append(right);
        sb.append(")");
        throw new ArithmeticException(sb.toString());
    }

    /**
     * Reverses encryptString using the same key. Every failure, including malformed layout,
     * undecodable Base64 or a wrong key, ends as an empty string rather than an exception.
     */
    public static String decryptString(String encoded, byte[] key) {
        String result = "";
        if (TextUtils.isEmpty(encoded) || key == null || key.length < 16) {
            return result;
        }
        // The IV and the ciphertext are interleaved in the input
        String ivPart = "";
        if (!TextUtils.isEmpty(encoded)) {
            try {
                StringBuilder sb = new StringBuilder();
                // Input shorter than 40 characters throws here, which leaves ivPart empty and the
                // result "".
                sb.append(encoded.substring(6, 12));
                // The three IV pieces are 6, 10 and 8 characters, 24 in total, which is the padded
                // Base64 length of a 16-byte IV.
                sb.append(encoded.substring(16, 26));
                sb.append(encoded.substring(32, 40));
                ivPart = sb.toString();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        String dataPart = "";
        if (!TextUtils.isEmpty(encoded)) {
            try {
                StringBuilder sb2 = new StringBuilder();
                // The ciphertext is rebuilt from the gaps between the IV pieces plus everything
                // from position 40 onward.
                sb2.append(encoded.substring(0, 6));
                sb2.append(encoded.substring(12, 16));
                sb2.append(encoded.substring(26, 32));
                sb2.append(encoded.substring(40));
                dataPart = sb2.toString();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        if (TextUtils.isEmpty(ivPart) || TextUtils.isEmpty(dataPart)) {
            return result;
        }
        byte[] iv = Base64.decode(ivPart, Base64.DEFAULT);
        if (!TextUtils.isEmpty(dataPart) && key.length >= 16 && iv.length >= 16) {
            try {
                // When aesDecrypt fails it returns an empty array, which becomes an empty string
                // here.
                return new String(aesDecrypt(Base64.decode(dataPart, Base64.DEFAULT), key, iv), "UTF-8");
            } catch (UnsupportedEncodingException e3) {
                e3.getMessage();
            }
        }
        return result;
    }

    /**
     * Mode 2 is Cipher.DECRYPT_MODE. The key must also be a valid AES length (16, 24 or 32 bytes),
     * otherwise InvalidKeyException is caught. A wrong key or damaged data usually ends in
     * BadPaddingException. Every caught failure yields an empty array.
     */
    public static byte[] aesDecrypt(byte[] data, byte[] key, byte[] iv) {
        if (data.length == 0 || key == null || key.length < 16 || iv == null || iv.length < 16) {
            return new byte[0];
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(2, secretKeySpec, new IvParameterSpec(iv));
            return instance.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
            return new byte[0];
        } catch (NoSuchPaddingException e2) {
            e2.getMessage();
            return new byte[0];
        } catch (InvalidKeyException e3) {
            e3.getMessage();
            return new byte[0];
        } catch (InvalidAlgorithmParameterException e4) {
            e4.getMessage();
            return new byte[0];
        } catch (IllegalBlockSizeException e5) {
            e5.getMessage();
            return new byte[0];
        } catch (BadPaddingException e6) {
            e6.getMessage();
            return new byte[0];
        }
    }

    /**
     * Each call uses a fresh random IV, so the same text and key give different output every time.
     * The result layout is data[0,6) iv[0,6) data[6,10) iv[6,16) data[10,16) iv[16,24) data[16,…).
     * For example, 5 bytes of plaintext pad to a 16-byte ciphertext, which is 24 Base64
     * characters, so the output is 48 characters long.
     */
    public static String encryptString(String plainText, byte[] key) {
        String result = "";
        if (TextUtils.isEmpty(plainText) || key == null || key.length < 16) {
            return result;
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted;
        if (TextUtils.isEmpty(plainText)) {
            encrypted = new byte[0];
        } else if (key.length < 16) {
            encrypted = new byte[0];
        } else if (iv.length < 16) {
            encrypted = new byte[0];
        } else {
            try {
                encrypted = aesEncrypt(plainText.getBytes("UTF-8"), key, iv);
            } catch (UnsupportedEncodingException e) {
                e.getMessage();
                encrypted = new byte[0];
            }
        }
        if (encrypted == null || encrypted.length == 0) {
            return result;
        }
        // NO_WRAP keeps line breaks out of the text, so the character offsets used in the
        // interleaving stay fixed. The IV always encodes to 24 characters, and the ciphertext is
        // at least 16 bytes (24 characters), so every substring below is in range.
        String ivText = Base64.encodeToString(iv, Base64.NO_WRAP);
        String dataText = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        if (TextUtils.isEmpty(ivText) || TextUtils.isEmpty(dataText)) {
            return result;
        }
        try {
            // Interleave the encoded IV with the encoded ciphertext
            StringBuilder sb = new StringBuilder();
            sb.append(dataText.substring(0, 6));
            sb.append(ivText.substring(0, 6));
            sb.append(dataText.substring(6, 10));
            sb.append(ivText.substring(6, 16));
            sb.append(dataText.substring(10, 16));
            sb.append(ivText.substring(16));
            sb.append(dataText.substring(16));
            return sb.toString();
        } catch (Exception e) {
            e.getMessage();
            return result;
        }
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE. PKCS5 padding always adds padding, so 16 bytes of input
     * become 32 bytes of output and 5 bytes become 16.
     */
    public static byte[] aesEncrypt(byte[] data, byte[] key, byte[] iv) {
        if (data == null || data.length == 0 || key == null || key.length < 16 || iv.length < 16) {
            return new byte[0];
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(1, secretKeySpec, new IvParameterSpec(iv));
            return instance.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
            return new byte[0];
        } catch (NoSuchPaddingException e2) {
            e2.getMessage();
            return new byte[0];
        } catch (InvalidKeyException e3) {
            e3.getMessage();
            return new byte[0];
        } catch (InvalidAlgorithmParameterException e4) {
            e4.getMessage();
            return new byte[0];
        } catch (IllegalBlockSizeException e5) {
            e5.getMessage();
            return new byte[0];
        } catch (BadPaddingException e6) {
            e6.getMessage();
            return new byte[0];
        }
    }

    /**
     * Only the context from the first call is used to resolve the strings. Later calls read the
     * cached map, and an unknown code returns null.
     */
    public static String getMessage(Context context, String code) {
        if (sMessageCache == null) {
            sMessageCache = new HashMap();
            StringUtils.putString(context, R.string.SS100, sMessageCache, "SS100");
            StringUtils.putString(context, R.string.SS101, sMessageCache, "SS101");
            StringUtils.putString(context, R.string.SS102, sMessageCache, "SS102");
            StringUtils.putString(context, R.string.SS103, sMessageCache, "SS103");
            StringUtils.putString(context, R.string.SS104, sMessageCache, "SS104");
            StringUtils.putString(context, R.string.SS105, sMessageCache, "SS105");
            StringUtils.putString(context, R.string.SS106, sMessageCache, "SS106");
            StringUtils.putString(context, R.string.SS107, sMessageCache, "SS107");
            StringUtils.putString(context, R.string.SS108, sMessageCache, "SS108");
            StringUtils.putString(context, R.string.SS109, sMessageCache, "SS109");
            StringUtils.putString(context, R.string.SS200, sMessageCache, "SS200");
            StringUtils.putString(context, R.string.SS300, sMessageCache, "SS300");
            StringUtils.putString(context, R.string.SS301, sMessageCache, "SS301");
            StringUtils.putString(context, R.string.SS400, sMessageCache, "SS400");
            StringUtils.putString(context, R.string.SS999, sMessageCache, "SS999");
            StringUtils.putString(context, R.string.SM100, sMessageCache, "SM100");
            sMessageCache.put("SM101", context.getResources().getString(R.string.SM101));
            StringUtils.putString(context, R.string.SM102, sMessageCache, "SM102");
            StringUtils.putString(context, R.string.SM103, sMessageCache, "SM103");
            StringUtils.putString(context, R.string.SM999, sMessageCache, "SM999");
            StringUtils.putString(context, R.string.SA998, sMessageCache, "SA998");
            StringUtils.putString(context, R.string.SA999, sMessageCache, "SA999");
            StringUtils.putString(context, R.string.SP999, sMessageCache, "SP999");
        }
        return (String) sMessageCache.get(code);
    }

    /**
     * Returns false when the package is not installed as well as when it is disabled.
     */
    public static boolean isAppEnabled(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return applicationInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Returns true without asking when the target package is missing or disabled. Returns false
     * when its whitelist provider cannot be resolved, when the query returns no cursor, or when
     * the cursor is empty. Otherwise the answer is whether the first row's "result" column equals
     * 1.
     */
    public static boolean isStickerWhitelisted(FragmentActivity fragmentActivity, String identifier, String packageName) {
        PackageManager packageManager = fragmentActivity.getPackageManager();
        if (!isAppEnabled(packageManager, packageName)) {
            return true;
        }
        String authority = packageName.concat(".provider.sticker_whitelist_check");
        if (packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA) == null) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme("content").authority(authority).appendPath("is_whitelisted").appendQueryParameter("authority", "com.example.app.sticker").appendQueryParameter("identifier", identifier).build();
        ContentResolver contentResolver = fragmentActivity.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            boolean whitelisted = false;
            try {
                if (cursor.moveToFirst()) {
                    whitelisted = cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
                }
            } catch (Throwable th) {
                // On an error the cursor is still closed; a failure while closing is attached as
                // suppressed so the original error is the one rethrown.
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
                throw th;
            }
            cursor.close();
            return whitelisted;
        }
        return false;
    }

    /**
     * Returns null when headers are absent or Cache-Control contains no-cache or no-store, meaning
     * the response should not be cached. When Cache-Control is present it takes precedence over
     * Expires.
     */
    public static Cache.Entry parseCacheEntry(NetworkResponse response) {
        long currentTimeMillis = System.currentTimeMillis();
        Map headers = response.headers;
        if (headers == null) {
            return null;
        }
        String dateHeader = (String) headers.get("Date");
        long serverDate = dateHeader != null ? parseHttpDate(dateHeader) : 0;
        String cacheControl = (String) headers.get("Cache-Control");
        boolean hasCacheControl = false;
        boolean mustRevalidate = false;
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        if (cacheControl != null) {
            for (String directive : cacheControl.split(",", 0)) {
                String trim = directive.trim();
                if (trim.equals("no-cache") || trim.equals("no-store")) {
                    return null;
                }
                if (trim.startsWith("max-age=")) {
                    try {
                        // A max-age value that does not parse leaves the earlier value, 0 by
                        // default, in place.
                        maxAge = Long.parseLong(trim.substring(8));
                    } catch (Exception ignored) {
                    }
                } else if (trim.startsWith("stale-while-revalidate=")) {
                    try {
                        staleWhileRevalidate = Long.parseLong(trim.substring(23));
                    } catch (Exception ignored) {
                    }
                } else if (trim.equals("must-revalidate") || trim.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
            // Set for any Cache-Control header, even one with no recognised directive, in which
            // case max-age stays 0 and the entry expires at once.
            hasCacheControl = true;
        }
        String expiresHeader = (String) headers.get("Expires");
        long serverExpires = expiresHeader != null ? parseHttpDate(expiresHeader) : 0;
        String lastModifiedHeader = (String) headers.get("Last-Modified");
        long lastModified = lastModifiedHeader != null ? parseHttpDate(lastModifiedHeader) : 0;
        String etag = (String) headers.get("ETag");
        long softExpire;
        long finalExpire;
        if (hasCacheControl) {
            // For example, with max-age=60 and stale-while-revalidate=30 at time T, softTtl is
            // T+60000 and ttl is T+90000. With must-revalidate, both are T+60000.
            softExpire = (maxAge * 1000) + currentTimeMillis;
            finalExpire = mustRevalidate ? softExpire : staleWhileRevalidate * 1000 + softExpire;
        } else if (serverDate <= 0 || serverExpires < serverDate) {
            softExpire = 0;
            finalExpire = 0;
        } else {
            // The server's own Expires minus Date span is applied to the local clock. For example,
            // a one-hour gap gives now + 3600000 for both ttl and softTtl.
            finalExpire = (serverExpires - serverDate) + currentTimeMillis;
            softExpire = finalExpire;
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = etag;
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.responseHeaders = headers;
        entry.allResponseHeaders = response.allHeaders;
        return entry;
    }

    /**
     * The first segment, the media type, is skipped. For "text/html; charset=ISO-8859-1" this
     * returns "ISO-8859-1". The key match is case-sensitive, and without a match the result is
     * "utf-8".
     */
    public static String parseCharset(Map headers) {
        if (headers == null) {
            return "utf-8";
        }
        String contentType = (String) headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";", 0);
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=", 0);
                if (pair.length == 2 && pair[0].equals("charset")) {
                    return pair[1];
                }
            }
        }
        return "utf-8";
    }

    /**
     * Parses the RFC 1123 form in GMT with US locale, so English day and month names parse on any
     * device locale. Unparseable input returns 0. "0" and "-1" are logged only at debug level, and
     * other bad values at error level.
     */
    public static long parseHttpDate(String dateStr) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return simpleDateFormat.parse(dateStr).getTime();
        } catch (ParseException ignored) {
            if ("0".equals(dateStr) || "-1".equals(dateStr)) {
                VolleyLog.d("Unable to parse dateStr: %s, falling back to 0", dateStr);
            } else {
                VolleyLog.e("Unable to parse dateStr: %s, falling back to 0", dateStr);
            }
            return 0;
        }
    }

    /**
     * Prefers the transition alpha and falls back to getAlpha once the method is found missing.
     */
    public float getViewAlpha(View view) {
        if (sAlphaSupported) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError ignored) {
                sAlphaSupported = false;
            }
        }
        return view.getAlpha();
    }

    public void setViewAlpha(View view, float alpha) {
        if (sAlphaSupported) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError ignored) {
                sAlphaSupported = false;
            }
        }
        view.setAlpha(alpha);
    }

    /**
     * Writes the visibility bits straight into View's private mViewFlags field via reflection,
     * bypassing setVisibility. If the field is not found, the call does nothing.
     */
    public void setViewVisibility(View view, int visibility) {
        if (!sViewFlagsReady) {
            try {
                Field declaredField = View.class.getDeclaredField("mViewFlags");
                sViewFlagsField = declaredField;
                declaredField.setAccessible(true);
            } catch (NoSuchFieldException ignored) {
            }
            sViewFlagsReady = true;
        }
        if (sViewFlagsField != null) {
            try {
                // Replace the visibility bits of the view's flags
                sViewFlagsField.setInt(view, (sViewFlagsField.getInt(view) & -13) | visibility);
            } catch (IllegalAccessException ignored) {
            }
        }
    }
}
