// Stand-in for a Phenotype flag set's interface of the Firebase measurement engine (R8-minified as
// gms.internal.measurement.m2; play-services-measurement is not served). No flag service runs
// here, so the flags hold their compiled-in defaults.
package com.google.android.gms.internal.measurement;

public interface m2 {
}
