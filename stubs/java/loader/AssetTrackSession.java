// Stand-in for a media3 session that reads its data from the app's assets, opened by the app's
// SwitchDispatcher kind 5.
package loader;

import android.content.res.AssetManager;

import app.callback.TrackSession;

import java.io.IOException;
import java.io.InputStream;

public class AssetTrackSession extends TrackSession {
    public final AssetManager assets;
    public final Object owner;

    public AssetTrackSession(int kind, AssetManager assets, Object owner) {
        super(assets, kind);
        this.assets = assets;
        this.owner = owner;
    }

    public InputStream open(String path) throws IOException {
        return assets.open(path);
    }
}
