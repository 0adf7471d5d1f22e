package app.storage;

/** Keeps one text value. */
public interface Store {
    void save(String value);
}
