// Stand-in for the R8-merged copy of Glide's DirectResourceLoader.ResourceOpener (minified a4.f_2;
// package-private in Glide): opens an Android resource id as data of one class, and closes it.
package a4;

import android.content.res.Resources;

public interface ResourceOpener {
    Class<?> getDataClass();

    Object open(int id, Resources.Theme theme, Resources resources);

    void close(Object data);
}
