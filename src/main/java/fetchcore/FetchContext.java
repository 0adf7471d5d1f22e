package fetchcore;

/**
 * What a download-manager instance hands its queued actions: its logger, the downloader with its
 * listener, the handler of the thread that answers callers, and the fetch handler that owns the
 * download database.
 */
public final class FetchContext {
    public final Object logger;
    public final Object downloader;
    public final Object handler;
    public final Object fetchHandler;

    public FetchContext(Object logger, Object downloader, Object handler, Object fetchHandler) {
        this.logger = logger;
        this.downloader = downloader;
        this.handler = handler;
        this.fetchHandler = fetchHandler;
    }
}
