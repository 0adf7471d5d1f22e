package mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.main.MainActivity;

/**
 * Receivers of MainActivity. Kind 0 takes the "ReloadBadge" broadcast and puts each count it
 * carries on its drawer item; kind 1 takes "com.ralravik.eclass.CloseApplication" and finishes the
 * activity.
 */
public final class MainBroadcastReceiver extends BroadcastReceiver {
    public final MainActivity activity;
    public final int kind;

    public MainBroadcastReceiver(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (kind == 1) {
            activity.finish();
            return;
        }
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        if (navigationView == null) {
            return;
        }
        // Only the counts present in this broadcast are updated; the others keep their badge.
        setBadge(navigationView, intent, "PushMessage", R.id.nav_push_message);
        setBadge(navigationView, intent, "Notice", R.id.nav_enotice);
        setBadge(navigationView, intent, "Announcement", R.id.nav_announcement);
        setBadge(navigationView, intent, "iMail", R.id.nav_imail);
        setBadge(navigationView, intent, "eSurvey", R.id.nav_esurvey);
        // The mute update must come before the red dot, which reads the stored mute state.
        String muted = intent.getStringExtra("GroupMessageMuted");
        if (muted != null) {
            activity.setMenuBadge(navigationView, R.id.nav_group_message, muted, true);
        }
        String redDot = intent.getStringExtra("GroupMessageRedDot");
        if (redDot != null) {
            activity.setMenuBadge(navigationView, R.id.nav_group_message, redDot, false);
        }
    }

    private void setBadge(NavigationView navigationView, Intent intent, String key, int itemId) {
        String count = intent.getStringExtra(key);
        if (count != null) {
            activity.setMenuBadge(navigationView, itemId, count, false);
        }
    }
}
