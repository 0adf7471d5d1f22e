package app.callback;

/** A loader of data for a model (Glide's ModelLoader role, R8-minified as r_2 in the app). */
public interface ModelDataLoader {
}
