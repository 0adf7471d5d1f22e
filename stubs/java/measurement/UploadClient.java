// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

/** One upload component; counts itself on the service once set up. */
public class UploadClient {
    public final UploadService service;
    public boolean initialized;

    public UploadClient(UploadService service) {
        this.service = service;
    }

    public void initialize() {
        initialized = true;
        service.initializedCount++;
    }
}
