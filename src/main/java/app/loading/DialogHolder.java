/*
 * Holds the state for one loading dialog: the activity it appears on, a LoadingDialog created on
 * first use, a name, and a main-looper handler that DialogRunnable posts a delayed message to.
 */
package app.loading;

import app.reader.util.AlbumSectionAdapter;

import android.app.Activity;
import android.os.Looper;

public final class DialogHolder {
    public final AlbumSectionAdapter handler = new AlbumSectionAdapter(this, Looper.getMainLooper(), 4);
    public final Activity activity;
    public LoadingDialog dialog;
    public final String name;

    public DialogHolder(Activity activity, String str) {
        this.activity = activity;
        this.name = str;
    }
}
