// Stand-in for fetch2's FetchImpl (com.tonyodev.fetch2; fetch2 is not served): keeps the downloads
// in memory and runs each on a pool thread over HttpURLConnection, resuming a paused one with a
// Range request, and tells the listeners of each change on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2.exception.FetchException;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * enqueue records each request as a Download keyed by its id, which is the hash of its file, and
 * start hands it to a fixed pool sized by concurrentLimit (at least 1). runDownload streams the
 * url into the file, continuing from the file's length when the server answers 206. State lives on
 * the shared Download objects: pause only sets PAUSED, and the running loop sees that at its next
 * read and returns, leaving the partial file for resume. Every listener and callback runs through
 * mainHandler.
 */
public class FetchImpl implements Fetch {

    final FetchConfiguration configuration;
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final CopyOnWriteArraySet<FetchListener> listeners = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor;
    private volatile boolean closed;

    FetchImpl(FetchConfiguration configuration) {
        this.configuration = configuration;
        this.executor = Executors.newFixedThreadPool(Math.max(1, configuration.concurrentLimit));
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    private void throwIfClosed() {
        if (closed) {
            throw new FetchException("This fetch instance has been closed. Create a new instance using the builder.");
        }
    }

    private interface Event {
        void tell(FetchListener listener);
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FetchListener listener : listeners) {
                    event.tell(listener);
                }
            }
        });
    }

    private <R> void answer(final Func<R> func, final R result) {
        if (func != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    func.call(result);
                }
            });
        }
    }

    @Override
    public Fetch enqueue(List<Request> requests, Func<List<Request>> func) {
        throwIfClosed();
        for (Request request : requests) {
            final Download download;
            synchronized (downloads) {
                download = new Download(request.getId(), request.getUrl(), request.getFile());
                download.group = request.getGroupId();
                download.state = Status.ADDED;
                downloads.put(download.id, download);
            }
            post(new Event() {
                public void tell(FetchListener l) { l.onAdded(download); }
            });
            start(download);
        }
        answer(func, requests);
        return this;
    }

    private void start(final Download download) {
        download.state = Status.QUEUED;
        post(new Event() {
            // waitingOnNetwork is always false and the job is queued at once; fetch2 instead holds
            // a download back until its network type is available.
            public void tell(FetchListener l) { l.onQueued(download, false); }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runDownload(download);
            }
        });
    }

    private Download find(int id) {
        synchronized (downloads) {
            return downloads.get(id);
        }
    }

    @Override
    public Fetch pause(int id) {
        throwIfClosed();
        final Download download = find(id);
        if (download != null && (download.state == Status.QUEUED || download.state == Status.DOWNLOADING)) {
            download.state = Status.PAUSED;
            post(new Event() {
                public void tell(FetchListener l) { l.onPaused(download); }
            });
        }
        return this;
    }

    @Override
    public Fetch resume(int id) {
        throwIfClosed();
        final Download download = find(id);
        if (download != null && download.state == Status.PAUSED) {
            post(new Event() {
                public void tell(FetchListener l) { l.onResumed(download); }
            });
            start(download);
        }
        return this;
    }

    @Override
    public Fetch retry(int id) {
        throwIfClosed();
        Download download = find(id);
        if (download != null && (download.state == Status.FAILED || download.state == Status.CANCELLED)) {
            start(download);
        }
        return this;
    }

    @Override
    public Fetch remove(int id) {
        throwIfClosed();
        Download download;
        synchronized (downloads) {
            download = downloads.remove(id);
        }
        // No listener is told of the removal, unlike fetch2, which calls onRemoved; this
        // FetchListener has no such method.
        if (download != null) {
            download.state = Status.REMOVED;
        }
        return this;
    }

    @Override
    public Fetch deleteAll() {
        throwIfClosed();
        List<Download> removed;
        synchronized (downloads) {
            removed = new ArrayList<>(downloads.values());
            downloads.clear();
        }
        for (final Download download : removed) {
            download.state = Status.DELETED;
            new File(download.file).delete();
            post(new Event() {
                public void tell(FetchListener l) { l.onDeleted(download); }
            });
        }
        return this;
    }

    @Override
    public Fetch getDownloadsInGroup(int groupId, Func<List<Download>> func) {
        throwIfClosed();
        List<Download> result = new ArrayList<>();
        synchronized (downloads) {
            for (Download download : downloads.values()) {
                if (download.group == groupId) {
                    result.add(download);
                }
            }
        }
        answer(func, result);
        return this;
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        throwIfClosed();
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            listeners.clear();
            executor.shutdownNow();
            Fetch.Impl.remove(this);
        }
    }

    /** Runs on a pool thread: fetches the url into the file, from where it stopped. */
    private void runDownload(final Download download) {
        if (download.state != Status.QUEUED || closed) {
            return;
        }
        // Listeners hear nothing as the download begins, unlike fetch2, which calls onStarted;
        // here the first event after onQueued is a progress report, completion or an error.
        download.state = Status.DOWNLOADING;
        HttpURLConnection connection = null;
        try {
            File file = new File(download.file);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long offset = file.exists() ? file.length() : 0L;
            connection = (HttpURLConnection) new URL(download.url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new FetchException("HTTP " + code);
            }
            boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                offset = 0L;
            }
            long length = connection.getContentLengthLong();
            download.total = length < 0 ? -1L : offset + length;
            download.downloaded = offset;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = System.currentTimeMillis();
                long bytesSinceReport = 0L;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (download.state != Status.DOWNLOADING) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    download.downloaded += n;
                    bytesSinceReport += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 500) {
                        final long speed = bytesSinceReport * 1000 / (now - lastReport);
                        final long eta = speed > 0 && download.total > 0 ? (download.total - download.downloaded) * 1000 / speed : -1L;
                        post(new Event() {
                            public void tell(FetchListener l) { l.onProgress(download, eta, speed); }
                        });
                        lastReport = now;
                        bytesSinceReport = 0L;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (download.total < 0) {
                download.total = download.downloaded;
            }
            download.state = Status.COMPLETED;
            post(new Event() {
                public void tell(FetchListener l) { l.onCompleted(download); }
            });
        } catch (final Exception e) {
            if (download.state == Status.DOWNLOADING) {
                download.state = Status.FAILED;
                post(new Event() {
                    public void tell(FetchListener l) { l.onError(download, e); }
                });
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
