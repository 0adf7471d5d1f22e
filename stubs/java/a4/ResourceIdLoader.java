// Stand-in for the R8-merged copy of Glide's resource-id loader (minified a4.b_2): loads a resource
// id of the context either through a ResourceOpener or through a wrapped Uri loader.
package a4;

import android.content.Context;
import android.content.res.Resources;

import app.callback.ModelDataLoader;

public final class ResourceIdLoader implements ModelDataLoader {
    public final Context context;
    public final Object source;

    public ResourceIdLoader(Context context, Object source) {
        this.context = context;
        this.source = source;
    }

    /** The resource's data, when the source is a ResourceOpener; null otherwise. */
    public Object open(int id) {
        if (source instanceof ResourceOpener) {
            Resources.Theme theme = context.getTheme();
            return ((ResourceOpener) source).open(id, theme, context.getResources());
        }
        return null;
    }
}
