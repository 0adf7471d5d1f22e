package downloader;

/** The downloader of a download manager, with the listener it tells of changes. */
public final class BookDownloader {
    public final Object listener;

    public BookDownloader(Object listener) {
        this.listener = listener;
    }
}
