package downloads;

/** Asked by a running download whether to stop early. */
public interface DownloadCallback {
    boolean shouldSkip();
}
