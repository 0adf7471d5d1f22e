package app.callback;

/** A loader of data for a model (Glide's ModelLoader role, minified name). */
public interface r_2 {
}
