package app.callback;

import app.background.BackgroundTask;

/**
 * Told when a dialog's work has finished; kind picks what follows.
 */
public final class FragmentCallback {
    public final Object target;
    public final int kind;

    public FragmentCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Kind 16: a record added from a push message marks that message as responded to (task 5 reads
     * the message through target, a TaskHolder).
     */
    public void notifyFinished() {
        if (kind == 16) {
            new BackgroundTask(this, 5).execute(new Void[0]);
        }
    }
}
