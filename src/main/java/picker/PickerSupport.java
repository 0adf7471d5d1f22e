package picker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.MediaStore;

/** Tells which media picker the device has. */
public final class PickerSupport {
    private PickerSupport() {}

    /** The system photo picker is part of the platform from API 33. */
    public static boolean isSystemPickerAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /** The activity that handles the photo picker action, or null. */
    public static ResolveInfo resolvePickerActivity(Context context) {
        return context.getPackageManager().resolveActivity(new Intent("androidx.activity.result.contract.action.PICK_IMAGES"), 0);
    }

    /** The activity that handles the document picker, or null. */
    public static ResolveInfo resolveFallbackActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        return context.getPackageManager().resolveActivity(intent, 0);
    }
}
