// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

import android.os.Bundle;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The engine's link to the measurement service. No such service runs here, so service stays null
 * and the work handed to it waits in pending.
 */
public class MeasurementServiceClient extends InitializableComponent {
    public IPaymentService service;
    public final List<Runnable> pending = new ArrayList<>();
    public long lastScreenSentAt;
    public int reconnects;

    public MeasurementServiceClient(AppContext context) {
        super(context);
    }

    @Override
    public boolean doInitialize() {
        return false;
    }

    public void onScreenSent() {
        lastScreenSentAt = System.currentTimeMillis();
    }

    public void disconnect() {
        service = null;
    }

    /** Tries to bind the service again; without one, the attempt is only counted. */
    public void reconnect() {
        reconnects++;
        if (service == null) {
            logger().verbose.log("Measurement service not available");
        }
    }

    public void enqueue(Runnable work) {
        if (service != null) {
            work.run();
        } else {
            pending.add(work);
        }
    }

    /** Gives the app instance id the engine stores. */
    public void requestId(AtomicReference<String> result) {
        result.set(getAppContext().store.getPrefs() == null ? null : getAppContext().store.instanceId.get());
    }

    /** The app's identity as the service is told it. */
    public ReaderFragment buildInfo(boolean forUpload) {
        AppContext context = getAppContext();
        PlayerState identity = context.identity;
        EnginePrefs store = context.store;
        return new ReaderFragment(identity.mediaId, identity.title, identity.versionName, identity.versionCode,
                identity.installer, 31049L, 0L, null, context.isEnabled(), !store.hasBeenOpened, identity.language, 0L,
                store.installTime.get(), 0, true, false, false, store.instanceId.get(), null, 0L, identity.safelist, null,
                store.getConsent().serialize());
    }
}
