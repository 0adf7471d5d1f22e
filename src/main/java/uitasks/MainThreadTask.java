package uitasks;

import com.ralravik.eclass.digitalchannels.BatchDownloadActivity;
import com.tonyodev.fetch2.Download;

/**
 * Work handed to the main thread, chosen by kind. Kind 22: after BatchDownloadActivity tried to
 * save a finished download (first), its row is refreshed with the download (second).
 */
public final class MainThreadTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public MainThreadTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 22: {
                BatchDownloadActivity activity = (BatchDownloadActivity) first;
                activity.adapter.addDownload((Download) second);
                return;
            }
            default:
                return;
        }
    }
}
