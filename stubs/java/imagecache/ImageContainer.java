// Stand-in for Volley's ImageLoader.ImageContainer (private fields in
// com.android.volley.toolbox.ImageLoader): one caller's wait for an image, with its listener.
package imagecache;

import android.graphics.Bitmap;

public class ImageContainer {
    public Bitmap result;
    public Listener listener;

    public interface Listener {
        void onResult(ImageContainer item, boolean isImmediate);

        void onError(Exception error);
    }
}
