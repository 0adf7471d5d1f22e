// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

import androidx.media3.exoplayer.LongPref;

/** Persisted values of the engine: the first-open time. */
public class PersistedValues {
    public final LongPref firstOpenTime = new LongPref();
}
