/*
 * Static one-line wrappers around platform calls. They create a notification channel and tag a
 * builder with its id, fetch a job engine's binder, clip a canvas outside a rectangle, and
 * register broadcast receivers for several screens. Every register method passes
 * Context.RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered to those
 * receivers. NotificationChannel, clipOutRect and JobServiceEngine exist only from API 26 onward.
 */
package app.holder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobServiceEngine;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;

import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.calendar.CalendarFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.login.LoginActivity;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.settings.AboutEClassBarActivity;
import com.ralravik.eclass.settings.SettingActionBarActivity;
import com.ralravik.eclass.settings.SettingActivity;

import mainscreen.MainBroadcastReceiver;
import app.util.ActionReceiver;

public abstract class NotificationHelper
{
    /**
     * Uses the same fixed channel id as setNotificationChannelId, so notifications built there
     * post to this channel. The display name comes from the caller, and the importance is the
     * default level.
     */
    public static NotificationChannel createNotificationChannel(String channelName) {
        return new NotificationChannel("HwPushChannelID", (CharSequence)channelName, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static IBinder getServiceBinder(JobServiceEngine holder) {
        return holder.getBinder();
    }

    /**
     * On API 26 and later, a notification whose channel has not been registered with
     * NotificationManager is not shown. Creating the channel object alone does not register it.
     */
    public static void setNotificationChannelId(Notification.Builder builder) {
        builder.setChannelId("HwPushChannelID");
    }

    /**
     * Removes the rectangle from the drawable area, so later drawing skips it until the canvas
     * state is restored.
     */
    public static void clipCanvasRect(Canvas canvas, RectF rootRect) {
        canvas.clipOutRect(rootRect);
    }

    public static void registerCalendarReceiver(FragmentActivity activity, CalendarFragment.RefreshCalendarReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerAccountReceiver(AccountActivity accountActivity, ActionReceiver receiver, IntentFilter filter) {
        accountActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerAppReceiver(MyApplication app, ActionReceiver receiver, IntentFilter filter) {
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerLoginReceiver(LoginActivity activity, ActionReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerMainReceiver(MainActivity mainActivity, MainBroadcastReceiver pushMessageReceiver, IntentFilter filter) {
        mainActivity.registerReceiver(pushMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerAboutReceiver(AboutEClassBarActivity activity, ActionReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerSettingBarReceiver(SettingActionBarActivity activity, ActionReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerSettingsReceiver(SettingActivity activity, ActionReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
