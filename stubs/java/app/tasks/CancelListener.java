// Stand-in for play-services-tasks' OnCancelListener-style listener under its minified name.
package app.tasks;

public interface CancelListener {
    void onCanceled();
}
