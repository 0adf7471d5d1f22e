/*
 * Looks for a native library stored as lib/abi/name in the app's APK files, the base APK first and
 * then each split. findLibrary returns the first match and leaves that archive open inside the
 * returned location. listSupportedAbis scans the same files for every ABI holding the library. An
 * APK that can't be opened is skipped by findLibrary but makes listSupportedAbis throw.
 */
package nativelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import archive.ZipLocation;

/** Finds a native library inside the app's APK files (base and splits). */
public final class LibraryFinder {
    public final int kind;

    public LibraryFinder(int kind) {
        this.kind = kind;
    }

    private static String[] apkPaths(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        ArrayList<String> paths = new ArrayList<>();
        if (info.sourceDir != null) {
            paths.add(info.sourceDir);
        }
        if (info.splitSourceDirs != null) {
            for (String split : info.splitSourceDirs) {
                paths.add(split);
            }
        }
        return paths.toArray(new String[0]);
    }

    /** The first "lib/ABI/name" entry for the ABIs in order, with its archive left open; or null. */
    public static ZipLocation findLibrary(Context context, String[] abis, String libraryName, Object owner) {
        for (String path : apkPaths(context)) {
            ZipFile zipFile;
            try {
                zipFile = new ZipFile(path);
            } catch (IOException e) {
                continue;
            }
            // Every ABI is tried in the caller's order within one APK before the next APK is
            // opened. For example, with abis {arm64-v8a, armeabi-v7a} and only the v7a copy in the
            // base APK, that copy is returned even if a split holds arm64-v8a.
            for (String abi : abis) {
                ZipEntry entry = zipFile.getEntry("lib/" + abi + "/" + libraryName);
                if (entry != null) {
                    return new ZipLocation(zipFile, entry);
                }
            }
            // An APK without a match is closed here. The matching one stays open because the
            // returned location holds it.
            closeQuietly(zipFile);
        }
        return null;
    }

    /** The ABIs under which the APK files hold the library. */
    public static String[] listSupportedAbis(Context context, String libraryName) throws IOException {
        LinkedHashSet<String> abis = new LinkedHashSet<>();
        for (String path : apkPaths(context)) {
            try (ZipFile zipFile = new ZipFile(path)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    String[] parts = name.split("/");
                    // Only entries exactly three levels deep count, so lib/x86/sub/name is
                    // skipped. The set keeps first-seen order and drops an ABI repeated across
                    // splits.
                    if (parts.length == 3 && parts[0].equals("lib") && parts[2].equals(libraryName)) {
                        abis.add(parts[1]);
                    }
                }
            }
        }
        return abis.toArray(new String[0]);
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
