package app.core2;

import java.util.List;
import java.util.Map;

/** Told the outcome of a fetch: the status, the I/O error or the body, and the headers. */
public interface ResponseCallback {
    void onResponse(int status, Throwable error, byte[] body, Map<String, List<String>> headers);
}
