// Stand-in for the R8-merged copy of Glide's ModelLoaderFactory (minified a4.s; no served Glide
// release has this name): builds a model loader, asking the registry for the loaders it wraps.
package a4;

import app.callback.ModelDataLoader;
import app.callback.ModelLoaderRegistry;

public interface ModelLoaderFactory {
    ModelDataLoader build(ModelLoaderRegistry factory);
}
