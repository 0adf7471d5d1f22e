package inputmethod;

import android.content.ClipDescription;
import android.net.Uri;

/** Content handed over by an input method: its Uri, description and link. */
public interface ContentInfo {
    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    Object getInputContentInfo();

    void requestPermission();
}
