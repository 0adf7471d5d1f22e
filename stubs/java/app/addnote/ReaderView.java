// Stand-in for a library view whose deferred refresh the app's merged TaskDispatcher (case 16) runs;
// nothing in the app makes one, so only the called members stand here.
package app.addnote;

public abstract class ReaderView {
    public boolean refreshPending;

    public abstract void refresh();
}
