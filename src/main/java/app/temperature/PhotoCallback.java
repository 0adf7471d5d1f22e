/*
 * Receives locally chosen photos and submission errors for the temperature form. A picked URI is
 * sent for thumbnail loading with a new callback, whose onBitmapReady adds the photo to the
 * fragment. Null bitmaps and URIs are ignored.
 */
package app.temperature;

import app.background.ApplyResultDialog;
import app.dispatch4.ImageHelper;
import app.media.TaskHelper;
import app.model.BitmapCallback;
import app.model.UriCallback;

import com.android.volley.Response;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.android.volley.VolleyError;

/**
 * Handles processed photos, picked image URIs and request errors.
 */
public final class PhotoCallback implements Response.ErrorListener, BitmapCallback, UriCallback
{

    public final ApplyTemperatureFragment fragment;

    public PhotoCallback(ApplyTemperatureFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, String base64String, String tempFilePath)
    {

        if (bitmap == null)
        {

        }
        else
        {
            // The count is decremented before use, so photos added here get falling ids: from 0,
            // the first gets -1, the next -2.
            fragment.addPhotoView(bitmap, base64String, --fragment.attachmentCount);


            // Clean up temp file on Android 10+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                if (tempFilePath != null && !tempFilePath.isEmpty())
                {
                    // The temporary file is deleted only on API 29 and up, after the photo view
                    // holds the bitmap and base64 data.
                    ImageHelper.deleteFile(tempFilePath);
                }
            }
        }


    }

    @Override
    public void onUriSelected(Uri uri)
    {
        if (uri == null)
        {

        }
        else
        {
            // A fresh callback receives the loaded thumbnail in onBitmapReady.
            TaskHelper.loadThumbnail(fragment.getContext(), uri, fragment.imageHelper, new PhotoCallback(fragment));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        error.toString();
        // Same recovery as error mode 0 in ApplyDialogListener: re-enable submit, close the
        // loading dialog, show the result dialog.
        fragment.submitButton.setEnabled(true);
        fragment.loadingDialog.dismiss();
        ApplyResultDialog dialog = new ApplyResultDialog();
        dialog.show(fragment.getActivity().getSupportFragmentManager(), null);
    }


}
