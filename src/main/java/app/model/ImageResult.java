/*
 * Immutable holder of a bitmap with its path and title; the constructor takes them in the same
 * order as BitmapCallback.onBitmapReady.
 */
package app.model;

import android.graphics.Bitmap;

public final class ImageResult 
{
    public final String path;
    public final Bitmap bitmap;
    public final String title;

    public ImageResult(
            final Bitmap bitmap,
            final String path,
            final String title)
    {
        this.bitmap = bitmap;
        this.path = path;
        this.title = title;
    }
}
