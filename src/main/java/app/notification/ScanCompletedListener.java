/*
 * Receives the media scanner's completion callback after a saved image is scanned and ignores both
 * the path and the URI.
 */
package app.notification;

import android.media.MediaScannerConnection;
import android.net.Uri;


public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override // android.media.MediaScannerConnection.OnScanCompletedListener
    public final void onScanCompleted(String path, Uri uri) {
    }
}
