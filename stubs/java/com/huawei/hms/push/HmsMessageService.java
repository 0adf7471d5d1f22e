// Stand-in for Huawei Mobile Services push (com.huawei.hms:push), which is not served and needs
// Huawei's services on the device. A plain service: the app's subclass receives what is handed to
// onMessageReceived / onNewToken (by a test or a local sender); nothing connects to Huawei.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** The push token of this device changed. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
