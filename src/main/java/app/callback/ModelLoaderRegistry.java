package app.callback;

/**
 * The registry of loaders: the loader from a model class to a data class (R8-minified as x_2 in
 * the app).
 */
public interface ModelLoaderRegistry {
    ModelDataLoader build(Class<?> modelClass, Class<?> dataClass);
}
