// Stand-in for Firebase Instance ID's token service (com.google.firebase:firebase-iid), a push
// service that needs Google Play services: a plain service whose token callback nothing calls
// unless a test hands it a refresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** The instance ID token was refreshed. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
