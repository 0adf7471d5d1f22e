/*
 * Single-method callback that receives a Uri through onUriSelected.
 */
package app.model;

import android.net.Uri;

public interface UriCallback
{
    void onUriSelected(
            Uri uri);
}
