/*
 * Network task that opens uncached HTTP connections with fixed timeouts and reads a response body
 * fully into memory.
 */
package app.core2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class HttpFetcher extends NetworkTask {
  public static byte[] readAll(HttpURLConnection connection) throws IOException {
    InputStream in = null;
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in = connection.getInputStream();
      byte[] data = new byte[1024];
      // Loops until read returns -1 at end of stream, appending chunks of up to 1024 bytes in
      // order.
      for (int i; (i = in.read(data)) > 0; ) {
        out.write(data, 0, i);
      }
      return out.toByteArray();
    } finally {
      // in stays null if getInputStream threw, so close is skipped in that case.
      if (in != null) {
        in.close();
      }
    }
  }

  public HttpFetcher(AppContext context) {
    super(context);
  }

  @Override
  public final boolean isCacheable() {
    return false;
  }

  public final HttpURLConnection openHttpConnection(URL url) throws IOException {
    URLConnection connection = url.openConnection();
    if (!(connection instanceof HttpURLConnection)) {
      throw new IOException("Failed to obtain HTTP connection");
    }
    HttpURLConnection httpConnection = (HttpURLConnection) connection;
    httpConnection.setDefaultUseCaches(false);
    // 60 s connect and 61 s read timeouts; redirects are not followed, so 3xx responses reach the
    // caller as they are.
    httpConnection.setConnectTimeout(60 * 1000);
    httpConnection.setReadTimeout(61 * 1000);
    httpConnection.setInstanceFollowRedirects(false);
    httpConnection.setDoInput(true);
    return httpConnection;
  }
}
