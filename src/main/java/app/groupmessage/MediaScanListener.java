/*
 * Receives the media scanner's completion callback for a path and URI; in every mode, including 0,
 * it returns without using either of them.
 */
package app.groupmessage;

import android.media.MediaScannerConnection;
import android.net.Uri;


public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final int mode;

    public MediaScanListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }
}
