// Stand-in for play-services-basement's Wrappers/PackageManagerWrapper (its minified class): a
// package is trusted when it is signed like a Google package; the app is not.
package app.platform;

import android.content.Context;

public final class PackageInspector {
    private final Context context;

    private PackageInspector(Context context) {
        this.context = context;
    }

    public static PackageInspector from(Context context) {
        return new PackageInspector(context);
    }

    public boolean isTrusted() {
        return context.getPackageName().startsWith("com.google.android.");
    }
}
