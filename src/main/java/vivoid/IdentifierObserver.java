package vivoid;

import android.database.ContentObserver;
import android.os.Handler;

/** Queries the vivo id of idType again when the provider reports a change. */
public final class IdentifierObserver extends ContentObserver {
    public IdentifierHelper helper;
    public int idType;

    public IdentifierObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (helper != null) {
            IdentifierHelper.queryId(idType);
        }
    }
}
