package sources;

/** Marks a handler of data sources. */
public interface SourceHandler {
}
