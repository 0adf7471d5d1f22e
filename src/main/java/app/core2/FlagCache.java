/*
 * Resolves a flag value through a chain of fallbacks. A non-null override wins; without a
 * FlagEnvironment context the fallback is returned. On the main thread it returns the last cached
 * value. On a worker thread it first refreshes cachedValue for every flag in FlagRegistry, then
 * loads its own value directly. LOCK is static and guards cachedValue across all instances.
 */
package app.core2;


public final class FlagCache {
    public static final Object LOCK = new Object();

    public final Object lock = new Object();

    public final String key;

    public final Object fallback;

    public volatile Object cachedValue = null;

    public final Object initialValue;

    public final ValueSupplier loader;

    public FlagCache(String key, Object fallback, Object initialValue, ValueSupplier loader) {
        this.key = key;
        this.fallback = fallback;
        this.initialValue = initialValue;
        this.loader = loader;
    }

    public final Object get(Object overrideValue) {
        return resolve(overrideValue);
    }

    public final Object resolve(Object overrideValue) {
        // Briefly acquire the instance lock before reading flag state.
        synchronized (lock) {
        }

        if (overrideValue != null) {
            return overrideValue;
        }

        if (FlagEnvironment.context == null) {
            return fallback;
        }

        // Main-thread callers never run loaders; they get cachedValue, or fallback while it is
        // still null.
        synchronized (LOCK) {
            if (MainThreadFlagSupplier.isMainThread()) {
                return cachedValue == null ? fallback : cachedValue;
            }
        }

        // A SecurityException from any loader ends the refresh loop silently, leaving later flags
        // with their previous cached values.
        try {
            for (FlagCache flagCache : FlagRegistry.flags) {
                if (MainThreadFlagSupplier.isMainThread()) {
                    throw new IllegalStateException("Refreshing flag cache must be done on a worker thread.");
                }

                Object refreshedValue = null;
                try {
                    ValueSupplier loader = flagCache.loader;
                    if (loader != null) {
                        refreshedValue = loader.get();
                    }
                }
                catch (IllegalStateException e) {
                    // A loader that throws IllegalStateException, or a missing loader, sets that
                    // flag's cache to null.
                    refreshedValue = null;
                }

                synchronized (LOCK) {
                    flagCache.cachedValue = refreshedValue;
                }
            }
        }
        catch (SecurityException se) {
        }

        if (loader == null) {
            return fallback;
        }

        // The value returned here comes from a fresh load, not from the cachedValue stored during
        // the refresh above.
        try {
            return loader.get();
        }
        catch (SecurityException se) {
            return fallback;
        }
        catch (IllegalStateException ise) {
            return fallback;
        }
    }
}
