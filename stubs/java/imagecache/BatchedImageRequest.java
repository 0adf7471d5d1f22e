// Stand-in for Volley's ImageLoader.BatchedImageRequest (private fields in
// com.android.volley.toolbox.ImageLoader): one image request's outcome and the containers waiting
// for it.
package imagecache;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BatchedImageRequest {
    public final ArrayList<ImageContainer> items = new ArrayList<>();
    public Bitmap result;
    public Exception error;
}
