// Stand-in for the R8-merged copy of Glide's resource-id loader (minified a4.b_2): loads a resource
// id of the context either through a ResourceOpener (a4.f_2) or through a wrapped Uri loader.
package a4;

import android.content.Context;
import android.content.res.Resources;

import app.callback.ModelDataLoader;

public final class b_2 implements ModelDataLoader {
    public final Context context;
    public final Object source;

    public b_2(Context context, Object source) {
        this.context = context;
        this.source = source;
    }

    /** The resource's data, when the source is a ResourceOpener; null otherwise. */
    public Object open(int id) {
        if (source instanceof f_2) {
            Resources.Theme theme = context.getTheme();
            return ((f_2) source).c(id, theme, context.getResources());
        }
        return null;
    }
}
