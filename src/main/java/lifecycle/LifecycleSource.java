package lifecycle;

/** Something with a lifecycle that callbacks can follow. */
public interface LifecycleSource {
    void addListener(LifecycleCallback listener);

    void removeListener(LifecycleCallback listener);
}
