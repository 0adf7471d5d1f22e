// Stand-in for play-services-tasks' OnFailureListener-style listener under its minified name.
package app.tasks;

public interface FailureListener {
    void onFailure(Exception e);
}
