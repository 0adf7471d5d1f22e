package deviceid;

import android.content.Context;

/** Supplies the device's OAID (advertising id) from a vendor provider, or null. */
public interface DeviceIdSupplier {
    String getDeviceOaid(Context context);
}
