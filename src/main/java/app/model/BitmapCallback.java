/*
 * Receives a bitmap together with its path and title strings.
 */
package app.model;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    void onBitmapReady(
            final Bitmap bitmap,
            final String bitmapPath,
            final String bitmapTitle);

}
