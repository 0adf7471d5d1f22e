// Stand-in for androidx.core's JobIntentService.GenericWorkItem (package-private in
// androidx.core.app): one piece of queued work.
package app.compat;

import android.content.Intent;

public interface WorkItem {
    Intent getIntent();

    void complete();
}
