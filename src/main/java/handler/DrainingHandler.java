package handler;

import tasks.Task;

import tasks.TaskListener;

public final class DrainingHandler implements TaskListener {

    public static final DrainingHandler INSTANCE = new DrainingHandler();

    @Override
    public Object handle(Task task) {
        // A failed task only has its exception read and dropped. The result is always null.
        if (!task.isSuccessful()) {
            task.getException();
        }

        return null;
    }
}
