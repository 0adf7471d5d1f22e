// Stand-in for fetch2's request helpers (fetch2 is not served): the request for a byte range of a
// download, and the file that keeps a slice's progress.
package requests;

import com.tonyodev.fetch2.Download;

import java.util.HashMap;
import java.util.Map;

import download.DownloadRequest;

public final class RequestUtils {
    private RequestUtils() {
    }

    /** A GET (or method) request for bytes start..end of the download; end 0 means to the end. */
    public static DownloadRequest buildRequest(Download download, long start, long end, String method,
                                               int segment, int kind) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Range", "bytes=" + start + "-" + (end > 0L ? String.valueOf(end) : ""));
        headers.put("Segment", String.valueOf(segment));
        return new DownloadRequest(download.id, download.url, headers, download.file,
                method != null ? method : "GET");
    }

    public static String getSlicePath(int id, int position, String tempDirectory) {
        return tempDirectory + "/" + id + "." + position + ".data";
    }
}
