// Stand-in for the datatransport runtime holder that the app's SwitchDispatcher is built around
// from a Context: it keeps the application context.
package transport;

import android.content.Context;

public class TransportStore {
    public final Context context;
    public final int kind;

    public TransportStore(Context context, int kind) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.kind = kind;
    }
}
