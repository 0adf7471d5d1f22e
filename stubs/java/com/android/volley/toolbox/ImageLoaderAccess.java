// Stand-in bridge to Volley's protected ImageLoader.onGetImageSuccess (its body appears inlined in
// the app's merged listener): same package, so it can hand the call on.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public final class ImageLoaderAccess {
    private ImageLoaderAccess() {}

    public static void onGetImageSuccess(ImageLoader loader, String cacheKey, Bitmap bitmap) {
        loader.onGetImageSuccess(cacheKey, bitmap);
    }
}
