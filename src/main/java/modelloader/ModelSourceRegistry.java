/*
 * Keeps one factory per pair of model and data class, keyed by both class names joined with "->".
 * A later register for the same pair replaces the earlier factory. An unknown pair makes build
 * throw.
 */
package modelloader;

import java.util.HashMap;
import java.util.Map;

/** The factories by (model class, data class); build asks the matching factory for its source. */
public final class ModelSourceRegistry {
    private final Map<String, ModelSourceFactory> factories = new HashMap<>();

    public void register(Class<?> modelClass, Class<?> dataClass, ModelSourceFactory factory) {
        factories.put(modelClass.getName() + "->" + dataClass.getName(), factory);
    }

    public ModelSource build(Class<?> modelClass, Class<?> dataClass) {
        ModelSourceFactory factory = factories.get(modelClass.getName() + "->" + dataClass.getName());
        if (factory == null) {
            throw new IllegalStateException("No source for " + modelClass.getName() + " -> " + dataClass.getName());
        }
        // Passing the registry lets the factory look up the sources it hands on to.
        return factory.createFetcherFactory(this);
    }
}
