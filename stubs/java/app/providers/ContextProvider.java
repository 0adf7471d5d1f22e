// Stand-in for the suppliers inside Glide's SingletonConnectivityReceiver (lambdas there): kind 5
// supplies the ConnectivityManager of the context.
package app.providers;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bumptech.glide.util.GlideSuppliers;

public final class ContextProvider implements GlideSuppliers.GlideSupplier<Object> {
    public final Context context;
    public final int kind;

    public ContextProvider(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
