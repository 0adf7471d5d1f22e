package app.callback;

/** Gives a listener coordinator the downloads it reports on (fetch2's DownloadProvider role). */
public interface DownloadProvider {
}
