// Stand-in for fetch2's FetchException (com.tonyodev.fetch2; fetch2 is not served): a download
// failure, with the reason as its message.
package com.tonyodev.fetch2.exception;

public class FetchException extends RuntimeException {
    public FetchException(String message) {
        super(message);
    }
}
