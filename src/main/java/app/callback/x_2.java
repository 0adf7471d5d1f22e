package app.callback;

/** The registry of loaders: the loader from a model class to a data class (minified name). */
public interface x_2 {
    ModelDataLoader a(Class<?> modelClass, Class<?> dataClass);
}
