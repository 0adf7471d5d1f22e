package engine;

/** Holds a decoded resource until it is encoded or released. */
public interface ResourceHolder {
    Object get();
}
