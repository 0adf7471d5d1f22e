package app.io;

import java.io.IOException;

import okhttp3.Response;

/**
 * Receives either a response or an I/O failure.
 *
 */
public interface ResponseCallback {

  /** Called with the I/O error that ended the call. */
  void onFailure(IOException e);

    /** Called with the response. */
  void onResponse(Response response);

}
