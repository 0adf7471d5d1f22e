package app.core2;

import android.content.Context;

/** The context flags are read in; null until the measurement engine has started. */
public final class FlagEnvironment {
    public static volatile Context context;

    private FlagEnvironment() {}
}
