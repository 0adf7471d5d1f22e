// Stand-in for Firebase Analytics' connector (com.google.firebase:firebase-analytics-interop),
// an analytics service that needs Google Play services: only the member the app calls.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);
}
