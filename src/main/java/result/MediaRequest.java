package result;

import mediatype.ImageAndVideo;
import mediatype.VisualMediaType;

/** What the media picker is asked to show. */
public class MediaRequest {
    public VisualMediaType mediaType = ImageAndVideo.instance;
}
