package app.io;

import okhttp3.MediaType;
import okio.BufferedSink;

/** Content with a length and a media type that can write itself to a sink. */
public abstract class ResponseBody {

  public abstract MediaType contentType();

  /**
   * Returns the number of bytes that {@link #writeTo} writes.
   */
  public abstract long contentLength();

  /**
   * Implementations must write exactly the byte count that contentLength reports.
   */
  public abstract void writeTo(BufferedSink sink);

}
