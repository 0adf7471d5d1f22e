/*
 * Serves the attachment part of the temperature form in two roles: it turns the user's photo
 * source choice into a camera or gallery action, checking runtime permissions first, and it parses
 * a server response listing a record's images. Each decoded image is added to the fragment's photo
 * views with its record id, and the attachment button is refreshed after the response, whether or
 * not parsing succeeded.
 */
package app.temperature;

import app.background.OptionSelectListener;

import com.android.volley.Response;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.ContextCompat;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles photo source selection and parses server responses carrying
 * the images attached to a record.
 */
public final class ImageSourceListener implements Response.Listener, OptionSelectListener
{

    public final ApplyTemperatureFragment fragment;

    public ImageSourceListener(ApplyTemperatureFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onOptionSelected(int choice)
    {
        ApplyTemperatureFragment fragment = this.fragment;
        switch (choice)
        {
            case 0:
                // Without camera permission the rationale with code 4 is shown instead of opening
                // the camera.
                if (ContextCompat.checkSelfPermission(fragment.getContext(), "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED)
                {
                    ApplyTemperatureFragment.showPermissionRationale(fragment, 4);
                }
                else
                {
                    fragment.capturePhoto();
                }
                break;
            case 1:
                int sdkVersion = Build.VERSION.SDK_INT;
                // From API 33 on, the gallery opens with no storage permission check.
                if (sdkVersion >= Build.VERSION_CODES.TIRAMISU)
                { // Android 13
                    fragment.pickImageFromGallery();
                }
                else if (ContextCompat.checkSelfPermission(fragment.getContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                {
                    // Below API 33 a missing storage permission shows rationale code 1 on API 26
                    // and up, code 2 on older versions; choices other than 0 and 1 do nothing.
                    if (sdkVersion >= Build.VERSION_CODES.O)
                    { // Android 8.0
                        ApplyTemperatureFragment.showPermissionRationale(fragment, 1);
                    }
                    else
                    {
                        ApplyTemperatureFragment.showPermissionRationale(fragment, 2);
                    }
                }
                else
                {
                    fragment.pickImageFromGallery();
                }
                break;
        }
    }

    @Override
    public void onResponse(Object response)
    {
        JSONObject responseJson = (JSONObject) response;
        ApplyTemperatureFragment fragment = this.fragment;
        // Responses are decrypted with the fragment's converter before any field is read.
        JSONObject decryptedResponse = fragment.jsonConverter.decryptResponse(responseJson);
        String responseStr = decryptedResponse.toString();

        try
        {
            JSONObject resultObj = decryptedResponse.getJSONObject("Result");
            // ImageData and RecordID are parallel arrays: entry i of each describes the same
            // photo.
            JSONArray dataArray = resultObj.getJSONArray("ImageData");
            JSONArray idArray = resultObj.getJSONArray("RecordID");

            // The loop is bounded by ImageData's length, so a shorter RecordID array throws
            // partway; photos already added stay, and the exception is caught below.
            for (int i = 0; i < dataArray.length(); i++)
            {
                String imageBase64 = (String) dataArray.get(i);
                int recordId = idArray.getInt(i);

                byte[] imageBytes = Base64.decode(imageBase64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                fragment.addPhotoView(bitmap, imageBase64, recordId);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Runs after the catch as well, so the button reflects whatever photos were added.
        fragment.updateAttachmentButton();

    }
}
