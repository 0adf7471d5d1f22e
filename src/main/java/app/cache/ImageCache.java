package app.cache;

/** Holds the Store (app.storage.Store) that a finished task's value is saved to (TaskHolder kind 15). */
public final class ImageCache {
    public final Object store;

    public ImageCache(Object store) {
        this.store = store;
    }
}
