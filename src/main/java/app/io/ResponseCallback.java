package app.io;

import java.io.IOException;

import app.io.G_2;

/**
 * Receives either a response or an I/O failure.
 *
 */
public interface ResponseCallback {

  /** Called with the I/O error that ended the call. */
  void onFailure(IOException e);

    /** Called with the response. */
  void onResponse(G_2 response);

}
