/*
 * Picker media kind that matches every MIME type, through one shared instance.
 */
package mediatype;

/** Images and videos. */
public final class ImageAndVideo implements VisualMediaType {
    public static final ImageAndVideo instance = new ImageAndVideo();

    @Override
    public String getMimeType() {
        return "*/*";
    }
}
