// Stand-in for play-services-tasks' OnSuccessListener-style listener under its minified name.
package app.tasks;

public interface SuccessListener {
    void onSuccess(Object result);
}
