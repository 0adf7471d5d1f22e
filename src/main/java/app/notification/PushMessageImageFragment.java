/*
 * Shows one push message image in a zoomable view and lets the user save it to the device's
 * pictures. onCreate reads the image URL from the "AttachmentUrl" argument, and onCreateView loads
 * it into imageView through the shared image loader. The download menu item runs
 * checkPermissionAndSave, which either saves at once or first shows an explanation dialog.
 * saveImage compresses the view's drawing cache to JPEG. On Android 10 and up it writes through
 * MediaStore; on older versions it writes a temporary file and then passes it to the media
 * scanner.
 */
package app.notification;

import app.background.PermissionRequestListener;
import app.dispatch4.ImageHelper;
import app.audio.AudioPlayer;
import app.net.ToolbarHelper;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.view.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushMessageImageFragment extends Fragment {

    public MyApplication application;

    public String attachmentUrl;
    public TouchImageView imageView;

    /**
     * Relies on imageView from onCreateView, so it must run after the view exists. Any exception
     * is printed and swallowed, and the stream is closed afterwards whether or not writing
     * succeeded.
     */
    public final void saveImage() {
        FileOutputStream stream = null;
        File createTempFile = null;
        try {
            // The name prefix is JPEG_, then the current local time to the second, then an
            // underscore. On API 29 and up the display name appends .jpg directly, while
            // createTempFile inserts its own random digits before .jpeg.
            String str = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
            File file = ImageHelper.getImageDir(this.application);

            // API 29 and up writes through MediaStore under Pictures/<eclass_image_path>. Older
            // versions write into the directory from ImageHelper.getImageDir and ask the
            // media scanner to index the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String string = getContext().getString(R.string.eclass_image_path);
                ContentResolver contentResolver = getContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", str + ".jpg");
                contentValues.put("mime_type", "image/jpg");
                contentValues.put("relative_path", Environment.DIRECTORY_PICTURES + "/" + string);
                stream = (FileOutputStream) contentResolver.openOutputStream(contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
            } else {
                createTempFile = File.createTempFile(str, ".jpeg", file);
                FileOutputStream fileOutputStream = new FileOutputStream(createTempFile);
                stream = fileOutputStream;
            }

            this.imageView.setDrawingCacheEnabled(true);
            // Quality 100 is the highest JPEG setting. The success toast appears only when
            // compress returns true, so a failed write shows nothing.
            if (this.imageView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                file.toString();
                MyApplication myApplication2 = this.application;
                Toast.makeText(myApplication2, myApplication2.getResources().getString(R.string.download_success), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // createTempFile is set only on the older path, so only files written there are scanned. A
        // temporary file created before a later failure is still scanned.
        if (createTempFile != null) {
            MyApplication myApplication = this.application;
            String[] strArr = {createTempFile.getPath()};
            ScanCompletedListener scanCompletedListener = new ScanCompletedListener();
            MediaScannerConnection.scanFile(myApplication, strArr, new String[]{"image/jpeg"}, scanCompletedListener);
        }
    }

    /**
     * On API 33 and up the image is saved without checking READ_EXTERNAL_STORAGE. Below that, a
     * missing grant shows the explanation dialog with request code 1 on API 26 and up, or 2 before
     * it. onRequestPermissionsResult checks for the same two codes.
     */
    public final void checkPermissionAndSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            saveImage();
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showPermissionDialog(1);
            } else {
                showPermissionDialog(2);
            }
        } else {
            saveImage();
        }
    }

    /**
     * Codes other than 1 or 2 get an empty message. The dialog is not cancelable, so it closes
     * through its single button, whose listener gets the request code, the value 4 and this
     * fragment.
     */
    public final void showPermissionDialog(int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.understand, new PermissionRequestListener(requestCode, 4, this));
        builder.setMessage(requestCode == 1 || requestCode == 2 ? getString(R.string.permission_storage_explantion) : "");
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call the options menu callbacks below are not invoked.
        setHasOptionsMenu(true);
        this.application = (MyApplication) getActivity().getApplicationContext();
        // getArguments must be non-null; a missing key leaves attachmentUrl null.
        this.attachmentUrl = getArguments().getString("AttachmentUrl");
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.push_message_image_menu, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_push_message_image_view, viewGroup, false);
        Toolbar toolbar = (Toolbar) inflate.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true);
        this.imageView = (TouchImageView) inflate.findViewById(R.id.image_view);

        this.imageView.setImageUrl(this.attachmentUrl, AudioPlayer.getInstance(this.application).imageLoader);
        return inflate;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        if (itemId == R.id.download_photo) {
            checkPermissionAndSave();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. On a grant, checkPermissionAndSave runs again and now
        // reaches saveImage; a denial does nothing.
        if ((requestCode == 1 || requestCode == 2) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermissionAndSave();
        }
    }
}
