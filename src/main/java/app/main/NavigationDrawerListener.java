package app.main;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralravik.eclass.main.MainActivity;

/**
 * Drawer events of MainActivity. Kind 0: the fragment picked in the drawer is shown once the
 * drawer has closed, and opening the drawer refreshes the group message red dot.
 */
public final class NavigationDrawerListener implements DrawerLayout.DrawerListener {
    public final Object owner;
    public final int kind;

    public NavigationDrawerListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        MainActivity activity = (MainActivity) owner;
        if (activity.hasGroupMessage) {
            new BackgroundSyncTask(activity, 0).execute();
        }
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        ((MainActivity) owner).showPendingFragment();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
