package app.io;

import app.io.w_2;

/** Content with a length and a media type that can write itself to a sink. */
public abstract class ResponseBody {

  public abstract w_2 contentType();

  /**
   * Returns the number of bytes that {@link #writeTo} writes.
   */
  public abstract long contentLength();

  /**
   * Implementations must write exactly the byte count that contentLength reports.
   */
  public abstract void writeTo(Ga.i_2 sink);

}
