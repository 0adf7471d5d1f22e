package netutil;

import com.android.volley.Cache;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helpers of the network's performRequest (Volley keeps its own copies package-private): the answer
 * built for a 304, and reading a response body through the byte-array pool.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * A 304 carries no body, so the cached entry's data is answered instead. The response's headers
     * come first; cached headers are added only for names the response did not send (names compared
     * case-insensitively). With no cached entry the data stays null.
     */
    public static NetworkResponse notModifiedResponse(Request<?> request, long requestDuration, List<Header> responseHeaders) {
        Cache.Entry entry = request.getCacheEntry();
        if (entry == null) {
            return new NetworkResponse(304, null, true, requestDuration, responseHeaders);
        }
        List<Header> combined = new ArrayList<>(responseHeaders);
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Header header : responseHeaders) {
            names.add(header.getName());
        }
        if (entry.allResponseHeaders != null) {
            for (Header header : entry.allResponseHeaders) {
                if (!names.contains(header.getName())) {
                    combined.add(header);
                }
            }
        } else if (entry.responseHeaders != null) {
            for (java.util.Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                if (!names.contains(header.getKey())) {
                    combined.add(new Header(header.getKey(), header.getValue()));
                }
            }
        }
        return new NetworkResponse(304, entry.data, true, requestDuration, combined);
    }

    /**
     * Reads the whole stream into a byte array, borrowing the copy buffer from the pool and handing
     * it back afterwards. The stream is closed in every case.
     */
    public static byte[] readFully(InputStream in, int contentLength, ByteArrayPool pool) throws IOException {
        PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(pool, contentLength);
        byte[] buffer = null;
        try {
            buffer = pool.getBuf(1024);
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                VolleyLog.v("Error occurred when closing InputStream");
            }
            pool.returnBuf(buffer);
            bytes.close();
        }
    }
}
