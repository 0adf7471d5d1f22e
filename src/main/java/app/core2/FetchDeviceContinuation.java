package app.core2;

/** The measurement service's side: the processor that takes what the app sends. */
public final class FetchDeviceContinuation {
    public final EventProcessor service;

    public FetchDeviceContinuation(EventProcessor service) {
        this.service = service;
    }
}
