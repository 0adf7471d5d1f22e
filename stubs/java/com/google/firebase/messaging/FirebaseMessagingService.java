// Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging), a push
// service that needs Google Play services. A plain service: the app's subclass gets whatever is
// handed to onMessageReceived / onNewToken (by a test or a local sender); nothing connects to FCM.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** FCM issued a new registration token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
