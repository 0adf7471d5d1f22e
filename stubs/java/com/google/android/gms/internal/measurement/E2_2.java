// Stand-in for a phenotype flag holder of play-services-measurement (an R8 name in the app).
package com.google.android.gms.internal.measurement;

public final class E2_2 {
}
