// Stand-in for fetch2's Download (com.tonyodev.fetch2; fetch2 is not served): one download of the
// download manager, with its id, source url, target file, state and byte counts.
package com.tonyodev.fetch2;

public class Download {
    public int id;
    public String url;
    public String file;
    public int group;
    public Status state = Status.NONE;
    public long downloaded;
    /** The size in bytes, or -1 while unknown. */
    public long total = -1L;
    /** The name of the Fetch instance that owns the download. */
    public String namespace = "LibGlobalFetchLib";

    public Download(int id, String url, String file) {
        this.id = id;
        this.url = url;
        this.file = file;
    }

    @Override
    public String toString() {
        return "Download(id=" + id + ", url=" + url + ", file=" + file + ", status=" + state + ")";
    }
}
