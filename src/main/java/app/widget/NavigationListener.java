package app.widget;

/**
 * Told when a navigation step (a page or a flow the user walks through) has finished.
 */
public interface NavigationListener {

    void onFinish();
}
