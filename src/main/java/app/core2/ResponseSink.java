package app.core2;

import java.io.IOException;
import java.util.Map;

/** Where an upload reports its outcome; TaskHolder hands it on to an ErrorHandler. */
public interface ResponseSink {
    void onFailure(String hostname, int status, IOException error, byte[] body, Map headers);
}
