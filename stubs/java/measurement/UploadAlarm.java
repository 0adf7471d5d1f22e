// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

/** Wakes the upload service to send what is queued. */
public final class UploadAlarm {
    public final UploadService service;

    public UploadAlarm(UploadService service) {
        this.service = service;
    }
}
