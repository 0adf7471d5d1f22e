// Stand-in for the R8-merged copy of Glide's ModelLoaderFactory (minified a4.s; no served Glide
// release has this name): builds a model loader, asking the registry for the loaders it wraps.
package a4;

import app.callback.r_2;
import app.callback.x_2;

public interface ModelLoaderFactory {
    r_2 build(x_2 factory);
}
