package app.download;

import com.tonyodev.fetch2.Download;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the downloads it is given and hands them out by group.
 */
public class DownloadManager {

    private final List<Download> downloads;

    public DownloadManager(List<Download> downloads) {
        this.downloads = downloads;
    }

    /** A new list of the downloads in the given group, in the order they were given. */
    public List<Download> getDownloads(int group) {
        ArrayList<Download> list = new ArrayList<>();
        for (Download download : downloads) {
            if (download.group == group) {
                list.add(download);
            }
        }
        return list;
    }
}
