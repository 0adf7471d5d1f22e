/*
 * createIntent and parseResult are the two halves of the contract: the first chooses the picker by
 * API level, and the second turns its answer into a single Uri or null.
 */
package result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Picks one image or video: the system photo picker from API 33, the document picker before.
 * The request's media type sets the mime type.
 */
public class PickMediaContract extends ActivityResultContract<MediaRequest, Uri> {

    @Override
    public Intent createIntent(Context context, MediaRequest input) {
        String mimeType = input.mediaType.getMimeType();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            intent.setType(mimeType);
            return intent;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType(mimeType);
        if ("*/*".equals(mimeType)) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        // A cancelled pick, or a result with no intent, yields null instead of a Uri.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getData();
    }
}
