// Stand-in for Huawei AGConnect's ServiceDiscovery (com.huawei.agconnect:agconnect-core is not
// served): the manifest service whose meta-data names the ServiceRegistrar classes.
package com.huawei.agconnect.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceDiscovery extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
