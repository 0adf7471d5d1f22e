// Stand-in for Google Play services Tasks internals (play-services-tasks; these R8-named classes are
// not public in any served release). Only the members the app's merged runnable calls.
package tasks;

public interface FailureListener {
    void onFailure(Exception e);
}
