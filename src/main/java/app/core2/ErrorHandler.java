package app.core2;

import java.io.IOException;
import java.util.Map;

/**
 * Receives the outcome of a measurement upload: the host, the HTTP status, the failure (null on
 * success), the answer's body and its headers.
 */
public interface ErrorHandler {
    void handle(String hostname, int status, IOException error, byte[] body, Map headers);
}
