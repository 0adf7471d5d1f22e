package actions;

import com.ralravik.eclass.digitalchannels.BatchDownloadActivity;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.Func;

import java.util.List;

/**
 * Answer of a download-manager request, chosen by kind. Kind 23: the downloads of the batch
 * screen's group, each added as a row of BatchDownloadActivity's list (target).
 */
public final class BatchActionHandler implements Func<List<Download>> {
    public final Object target;
    public final int kind;

    public BatchActionHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void call(List<Download> result) {
        switch (kind) {
            case 23: {
                BatchDownloadActivity activity = (BatchDownloadActivity) target;
                for (Download download : result) {
                    activity.adapter.addDownload(download);
                }
                return;
            }
            default:
                return;
        }
    }
}
