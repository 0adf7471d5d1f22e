/*
 * Picker media kind matching any image MIME subtype, through one shared instance.
 */
package mediatype;

/** Images only. */
public final class ImageOnly implements VisualMediaType {
    public static final ImageOnly instance = new ImageOnly();

    @Override
    public String getMimeType() {
        return "image/*";
    }
}
