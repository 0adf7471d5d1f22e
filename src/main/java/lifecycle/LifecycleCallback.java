package lifecycle;

/** Told when its owner starts. */
public interface LifecycleCallback {
    void onStart();
}
