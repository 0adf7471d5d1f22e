// Stand-in for an R8-merged lookup task (minified as e2.c_2): kind 1 reads the active network's
// NetworkInfo from the ConnectivityManager of the given context.
package e2;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.Callable;

public final class c_2 implements Callable<Object> {
    private final Context context;
    private final int kind;

    public c_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object call() {
        if (kind == 1 && context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        }
        return null;
    }
}
