// Stand-in for play-services-tasks' OnCompleteListener under its minified package.
package D7;

import app.dispatch2.TaskResult;

public interface CompletionListener {
    void onComplete(TaskResult result);
}
