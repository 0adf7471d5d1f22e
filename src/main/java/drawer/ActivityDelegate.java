package drawer;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Gives the drawer toggle the activity's action bar. actionBar is null until initActionBar runs,
 * and stays null for an activity without one.
 */
public final class ActivityDelegate {
    public final AppCompatActivity activity;
    public ActionBar actionBar;

    public ActivityDelegate(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void initActionBar() {
        actionBar = activity.getSupportActionBar();
    }
}
