package storage;

/** Writes one cache entry's data. */
public interface DataWriter {
}
