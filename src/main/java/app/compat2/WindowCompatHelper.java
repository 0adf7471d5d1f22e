/*
 * Static helpers that write window settings: the navigation bar divider color and the
 * display-cutout layout mode on layout params.
 */
package app.compat2;

import android.graphics.ImageDecoder;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public abstract
class WindowCompatHelper
{
        @SuppressWarnings ("deprecation")
        public static void clearNavigationBarDivider (@NonNull Window window)
        {
                // Color 0 is fully transparent in ARGB, so the divider line is not visible; the
                // setter needs API 28.
                window.setNavigationBarDividerColor (0);
        }

        public static void setCutoutModeNever(@NonNull WindowManager.LayoutParams layoutParams) {
                // NEVER keeps the window out of the cutout area in every orientation.
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }

        public static void setCutoutModeAlways(@NonNull WindowManager.LayoutParams layoutParams) {
                // ALWAYS lets the window extend into cutout areas on all edges.
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }

        @SuppressWarnings ("WrongConstant")
        @RequiresApi (api = Build.VERSION_CODES.P)
        public static void createRemoteUserInfo (int pid, int uid, @NonNull String packageName) {
                MediaSessionManager.RemoteUserInfo userInfo =
                        new MediaSessionManager.RemoteUserInfo (
                                packageName,
                                pid,
                                uid);
        }

        @RequiresApi (api = Build.VERSION_CODES.P)
        public static void castImageSource (@NonNull Object o) {
                ImageDecoder.Source source = (ImageDecoder.Source) o;
        }

}
