// Stand-in for play-services-tasks' completion listener internals (its minified interface): what a
// task hands itself to when it completes.
package app.work;

import com.google.android.gms.tasks.Task;

public interface TaskListener {
    void handle(Task task);
}
