// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

/** Upload component that builds the upload's protocol buffers. */
public class ProtoUtils {
    public final UploadService service;
    public final int version;
    public boolean initialized;

    public ProtoUtils(UploadService service, int version) {
        this.service = service;
        this.version = version;
    }

    public void initialize() {
        initialized = true;
        service.initializedCount++;
    }
}
