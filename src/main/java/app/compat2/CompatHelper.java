/*
 * Static wrappers around single framework calls or field writes. They set or clear fields on
 * BitmapFactory.Options and write Configuration.colorMode. They also build a notification channel,
 * register broadcast receivers with an explicit export flag, and turn off the default focus
 * highlight on two view types. The class holds no state, and callers must check the API level that
 * each framework member needs.
 */
package app.compat2;

import app.util.ActionReceiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralravik.eclass.includes.DownloadReceiver;
import com.ralravik.eclass.includes.MyApplication;

import org.readium.r2.navigator.R2WebView;
import org.readium.r2.navigator.input.KeyInterceptorView;

public abstract
class CompatHelper
{
        public static void clearOutColorSpace (BitmapFactory.Options options) {
                options.outColorSpace = null;
        }

        public static void clearOutConfig (BitmapFactory.Options options) {
                options.outConfig = null;
        }

        public static void clearPreferredColorSpace (BitmapFactory.Options options) {
                options.inPreferredColorSpace = null;
        }

        @NonNull
        public static NotificationChannel createDefaultChannel (@NonNull String name) {
                // The channel id is fixed, so creating it again through NotificationManager
                // updates the existing channel instead of adding a second one. High importance
                // lets its notifications make a sound and appear as heads-up.
                return new NotificationChannel ("default", name, NotificationManager.IMPORTANCE_HIGH);
        }

        public static void noOp () {}

        public static void setColorMode (Configuration configuration, int colorMode) {
                // Overwrites the whole colorMode bit field with the given value.
                configuration.colorMode = colorMode;
        }

        public static void setPreferredColorSpace (BitmapFactory.Options options, @Nullable ColorSpace colorSpace) {
                options.inPreferredColorSpace = colorSpace;
        }

        @SuppressWarnings ("WrongConstant")
        public static void registerExportedReceiver (
                MyApplication application,
                ActionReceiver receiver,
                IntentFilter intentFilter)
        {
                // Registers with RECEIVER_NOT_EXPORTED, so broadcasts sent by other apps do not
                // reach this receiver.
                application.registerReceiver (
                        receiver,
                        intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
        }

        public static void registerExportedFilterReceiver (
                @NonNull MyApplication application,
                @NonNull ActionReceiver actionReceiver,
                @NonNull IntentFilter intentFilter)
        {
                // Uses the same flag as the call above, here for a MyApplication and
                // ActionReceiver pair.
                application.registerReceiver (actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }

        @SuppressWarnings("WrongConstant")
        @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
        public static Intent registerReceiverNotExported (
                @NonNull Context context,
                @NonNull IntentFilter intentFilter)
        {
                // With a null receiver nothing is registered. The call returns the current sticky
                // broadcast that matches the filter, or null if there is none. The flag passed is
                // RECEIVER_EXPORTED.
                return context.registerReceiver (
                        null,
                        intentFilter,
                        Context.RECEIVER_EXPORTED);
        }

        @SuppressWarnings("WrongConstant")
        public static void registerDownloadReceiver (
                @NonNull
                MyApplication application,
                @NonNull
                DownloadReceiver actionReceiver,
                @NonNull
                IntentFilter intentFilter)
        {
                // Registers the download receiver on the application context with
                // RECEIVER_NOT_EXPORTED.
                application.registerReceiver (actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        public static void disableFocusHighlight (@NonNull
                                                  R2WebView r2WebView)
        {
                // Stops the system from drawing its default highlight when the view gains focus.
                r2WebView.setDefaultFocusHighlightEnabled (false);
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        public static void disableInterceptorFocusHighlight (@NonNull
                                                             KeyInterceptorView keyInterceptorView)
        {
                // Does the same for the key interceptor view; both calls need API 26.
                keyInterceptorView.setDefaultFocusHighlightEnabled (false);
        }

}
