/*
 * Picker media kind matching any video MIME subtype, through one shared instance.
 */
package mediatype;

/** Videos only. */
public final class VideoOnly implements VisualMediaType {
    public static final VideoOnly instance = new VideoOnly();

    @Override
    public String getMimeType() {
        return "video/*";
    }
}
