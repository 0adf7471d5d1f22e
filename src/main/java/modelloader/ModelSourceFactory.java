package modelloader;

/** Builds a ModelSource, looking up the sources it hands on to in the registry. */
public interface ModelSourceFactory {
    ModelSource createFetcherFactory(ModelSourceRegistry registry);

    void teardown();
}
