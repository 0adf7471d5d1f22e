package com.ralravik.eclass.imail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import com.ralravik.eclass.R;

import java.io.File;
import java.io.IOException;

import app.background.PermissionRequestListener;
import app.valrivo.WebChromeHandler;
import app.valrivo.AttachmentDownloadListener;
import webpage.WebPageFragment;

/**
 * The iMail module (iMail): the parent's school mailbox page.
 */
public class ImailFragment extends WebPageFragment {

    @Override
    public int titleRes() {
        return R.string.nav_imail;
    }

    @Override
    public int navIndex() {
        return 33;
    }

    @Override
    public String urlKey() {
        return "iMailUrl";
    }

    @Override
    public WebChromeClient chromeClient() {
        return new WebChromeHandler(this, 21);
    }

    @Override
    public DownloadListener downloadListener() {
        return new AttachmentDownloadListener(this, 13);
    }

    /** The photo file offered to the camera by openImageChooser, as a "file:" URI. */
    public String cameraImagePath;

    /**
     * Codes 1 and 2 explain storage, 4 the camera. The button hands the code on to
     * PermissionRequestListener kind 14.
     */
    public final void showPermissionDialog(int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.understand, new PermissionRequestListener(requestCode, 14, this));
        String message = "";
        switch (requestCode) {
            case 1:
            case 2:
                message = getString(R.string.permission_storage_explantion);
                break;
            case 4:
                message = getString(R.string.permission_camera_explantion);
                break;
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * A chooser for any file type, with a camera entry when a camera app resolves and a temp file
     * could be made. The pick comes back to onActivityResult as FILE_CHOOSER_REQUEST.
     */
    public final void openImageChooser() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraImagePath = null;
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = File.createTempFile("IMG_", ".jpg", getContext().getExternalFilesDir(null));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                cameraImagePath = "file:" + photoFile.getAbsolutePath();
                Uri authorityUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, authorityUri);
            } else {
                takePictureIntent = null;
            }
        } else {
            takePictureIntent = null;
        }
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        Parcelable[] initialIntents = takePictureIntent != null ? new Parcelable[]{takePictureIntent} : new Parcelable[]{};
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST);
    }

    /** A camera shot comes back without data; the photo is then the file given to the camera. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null && resultCode == Activity.RESULT_OK
                && (data == null || data.getDataString() == null) && cameraImagePath != null) {
            filePathCallback.onReceiveValue(new Uri[]{Uri.parse(cameraImagePath)});
            filePathCallback = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
