// Stand-in for a fetch2 download session handed out by the app's SwitchDispatcher for any kind
// but 5; it keeps the dispatcher that opened it.
package loader;

import app.callback.TrackSession;

public class DownloadEntry extends TrackSession {
    public DownloadEntry(Object owner) {
        super(owner, 0);
    }
}
