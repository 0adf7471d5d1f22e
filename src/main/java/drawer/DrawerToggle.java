package drawer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralravik.eclass.R;

import delegate.DrawerDelegate;

/**
 * Keeps the action bar's drawer indicator in step with the drawer: the arrow drawable follows the
 * slide offset, and the home button's content description follows open or closed.
 */
public final class DrawerToggle implements DrawerLayout.DrawerListener {
    public final DrawerLayout drawerLayout;
    public final DrawerDelegate delegate;
    public final DrawerArrowDrawable arrowDrawable;
    public final int openDescription;
    public final int closeDescription;
    /** Set once the action bar was found without the home-as-up display option. */
    public boolean homeAsUpChecked;

    public DrawerToggle(AppCompatActivity activity, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        this.delegate = new DrawerDelegate(new ActivityDelegate(activity));
        this.arrowDrawable = new DrawerArrowDrawable(activity);
        this.openDescription = R.string.navigation_drawer_open;
        this.closeDescription = R.string.navigation_drawer_close;
    }

    /**
     * 0 shows the menu icon, 1 the arrow; values between morph from one to the other.
     */
    public void setPosition(float position) {
        if (position == 1.0F) {
            arrowDrawable.setVerticalMirror(true);
        } else if (position == 0.0F) {
            arrowDrawable.setVerticalMirror(false);
        }
        arrowDrawable.setProgress(position);
    }

    private void setContentDescription(int description) {
        ActivityDelegate activityDelegate = (ActivityDelegate) delegate.owner;
        activityDelegate.initActionBar();
        if (activityDelegate.actionBar != null) {
            activityDelegate.actionBar.setHomeActionContentDescription(description);
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        setPosition(Math.min(1.0F, Math.max(0.0F, slideOffset)));
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        setPosition(1.0F);
        setContentDescription(closeDescription);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        setPosition(0.0F);
        setContentDescription(openDescription);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
