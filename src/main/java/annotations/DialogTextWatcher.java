package annotations;

/** A worker that runs on its own thread. */
public abstract class DialogTextWatcher extends Thread {
    @Override
    public abstract void run();
}
