package com.ralravik.eclass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.SchoolServer;

/**
 * The app's start for the job tests, as a user meets it: the stub school server comes up and the
 * app is pointed at it; the launcher activity from the manifest opens; the first-launch
 * permission dialog is answered and the permission granted.
 */
public final class AppStart {

    public final SchoolServer server;

    public AppStart() throws Exception {
        server = SchoolServer.start(0);
        System.setProperty("eclass.centralUrl", server.centralUrl());
        System.setProperty("eclass.muteUrl", server.centralUrl());
        // The login screen's splash animations repeat for ever: frames come as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    public void stop() {
        server.stop();
        System.clearProperty("eclass.centralUrl");
        System.clearProperty("eclass.muteUrl");
        // MyApplication.onCreate starts Koin; each test makes a new application.
        if (GlobalContext.INSTANCE.getOrNull() != null) GlobalContext.INSTANCE.stopKoin();
        // The app's database helpers are static: the next test's application must open its own
        // files, not the last test's accounts.
        app.core.TaskHolder.instance = null;
        app.core.TaskHolder.helper = null;
        ReflectionHelpers.setStaticField(com.ralravik.eclass.includes.database.DatabaseManager.class, "instance", null);
        // The Realm stand-in keeps its open files and change listeners in statics likewise.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(io.realm.Realm.class, "HELPERS")).clear();
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(io.realm.Realm.class, "LISTENERS")).clear();
    }

    /** Opens the launcher activity; returns it once the first-launch dialog is answered. */
    public Activity launch() {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity;
        try {
            activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            int code = shadowOf(activity).getLastRequestedPermission().requestCode;
            shadowOf((android.app.Application) context).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(code, asked, granted);
            shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        }
        idle(3000);
        // The splash slides only once its key pair is made and the school list is back, both in
        // real time: on a busy machine wait up to 20 s of it for the login box.
        long end = System.currentTimeMillis() + 20000;
        while (!activity.findViewById(R.id.et_userName).isShown() && System.currentTimeMillis() < end) {
            idle(200);
        }
        return activity;
    }

    /**
     * On the login screen: the school as picked from the school list, the login ID and password
     * typed, the login button pressed. Returns the activity the app opens next, started as the
     * system would start it, or null when it opens none.
     */
    public Activity login(Activity loginScreen, String schoolName, String user, String password) {
        ((android.widget.TextView) loginScreen.findViewById(R.id.tv_school)).setText(schoolName);
        ((android.widget.EditText) loginScreen.findViewById(R.id.et_userName)).setText(user);
        ((android.widget.EditText) loginScreen.findViewById(R.id.et_password)).setText(password);
        loginScreen.findViewById(R.id.ib_login).performClick();
        // The server's answers come in real time: wait up to 20 s of it.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(loginScreen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle(200);
        }
        return openNext(loginScreen);
    }

    /** Starts the activity that the screen started, as the system would; null when it started none. */
    public static Activity openNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        try {
            Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            idle(3000);
            return opened;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * From the launcher: login with the seed account, then its first child (2001, 3A) picked on
     * the accounts screen that lists the parent's two children. Returns the main screen.
     */
    public Activity openMain() {
        Activity accounts = login(launch(), "Harbour View Primary School", "parent1", "pass1234");
        android.view.ViewGroup children = accounts.findViewById(R.id.ll_account_student_list_container);
        for (int i = 0; i < children.getChildCount(); i++) {
            if (children.getChildAt(i).findViewById(R.id.tv_student_name) != null) {
                children.getChildAt(i).performClick();
                break;
            }
        }
        idle(500);
        Activity main = Robolectric.buildActivity(com.ralravik.eclass.main.MainActivity.class,
                shadowOf(accounts).getNextStartedActivity()).setup().get();
        idle(3000);
        return main;
    }

    /**
     * Lets the main looper run for ms, giving the server's answers time to come back, and draws
     * the resumed screen at each step as a display would (view animations advance only on draw).
     */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                View root = shown.getWindow().getDecorView();
                // The frame's time, which a display's ViewRootImpl sets before it draws.
                Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
                if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
                Bitmap frame = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                root.draw(canvas);
                // The frame's pixels are native memory, which the Java heap's collector doesn't see;
                // the canvas holds them too until it is collected, so it lets go of them first.
                canvas.setBitmap(null);
                frame.recycle();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
