package app.lifecycle;

/**
 * The lifecycle steps of a screen that a helper object follows.
 */
public interface LifecycleCallbacks {

    void onStart();

    void onStop();

    void onPause();

    void onDestroyView();
}
