package ts;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import app.media.TaskHelper;
import app.model.UriCallback;

/**
 * Callbacks of a TaskHelper, by kind: 12 hands the picked media Uri to the helper's UriCallback
 * (its second); 0 is the closed-caption reader's message queue consumer.
 */
public final class ResultCallback implements ActivityResultCallback<Uri> {
    public final TaskHelper owner;
    public final int kind;

    public ResultCallback(TaskHelper owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Uri uri) {
        if (kind == 12) {
            ((UriCallback) owner.second).onUriSelected(uri);
        }
    }
}
