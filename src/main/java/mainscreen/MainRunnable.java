package mainscreen;

import android.widget.Toast;

import com.ralravik.eclass.R;
import com.ralravik.eclass.main.MainActivity;

/**
 * Posted by MainActivity.onResume to the UI thread when a group message change could not be
 * shown. Kind 0: a new group arrived without its data. Kind 1: a group update failed.
 */
public final class MainRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public MainRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        int message = kind == 0 ? R.string.group_create_failed : R.string.group_update_failed;
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
