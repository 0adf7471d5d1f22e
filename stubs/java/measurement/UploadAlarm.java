// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

/** Wakes the upload service to send what is queued. */
public final class UploadAlarm {
    public final ErrorHandler service;

    public UploadAlarm(ErrorHandler service) {
        this.service = service;
    }
}
