/*
 * Callbacks used by ApplyLeaveFragment, all acting on the one fragment they are given. A ready
 * bitmap becomes a new photo view. The password dialog either submits the leave or shows a toast.
 * A Volley reply is decrypted through the fragment's requestHelper to fill the day count. A Volley
 * error resets submit state and shows ApplyResultDialog.
 */
package app.background;

import com.android.volley.Response;
import app.dispatch4.ImageHelper;

import app.model.BitmapCallback;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

import org.json.JSONObject;

/** @noinspection ALL*/
public final class ImageUploadCallbacks implements Response.Listener, Response.ErrorListener, BitmapCallback, DialogCallback {
    
    public final ApplyLeaveFragment fragment;

    public ImageUploadCallbacks(ApplyLeaveFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onBitmapReady(Bitmap bitmap, String base64, String filePath) {
        if (bitmap == null) return;
        // tempPhotoId is decremented before use, so each local photo gets an id one below the
        // last; if it starts at 0, the first photo gets -1 and the next -2.
        fragment.addPhotoView(bitmap, base64, --fragment.tempPhotoId);
        // On Android 10 (Q) and later the file at filePath is deleted once its bitmap and base64
        // are held, and a null or empty path is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && filePath != null && !filePath.isEmpty()) {
            ImageHelper.deleteFile(filePath);
        }
    }

    @Override public void onCancelled(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override public void onConfirmed(DialogInterface dialog, String password) {
        ApplyLeaveFragment f = fragment;
        // The keyboard is hidden before the password is judged, so it closes whatever the outcome.
        View currentFocus = f.getActivity().getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) f.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        // A null password means no check applies, and the leave is submitted at once. Otherwise it
        // must equal settings.password; on a mismatch the dialog stays open and a toast is shown.
        if (password != null) {
            if (password.equals(f.settings.password)) {
                dialog.dismiss();
                ApplyLeaveFragment.submitLeave(f);
            } else {
                Toast.makeText(f.getActivity(), f.getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
            }
        } else {
            dialog.dismiss();
            ApplyLeaveFragment.submitLeave(f);
        }
    }

    @Override public void onResponse(Object response) {
        JSONObject saveResponse = (JSONObject) response;
        ApplyLeaveFragment f = fragment;
        JSONObject result = f.requestHelper.decryptResponse(saveResponse);
        result.toString();
        try {
            // The count sits at Result.Result as a string. A missing key or a non-numeric value
            // lands in the catch and shows "-", and dayCount keeps its old value.
            String countStr = result.getJSONObject("Result").getString("Result");
            f.dayCount = Integer.parseInt(countStr);
            f.dayCountText.setText(countStr + "");
        } catch (Exception e) {
            e.printStackTrace();
            f.dayCountText.setText("-");
        }
    }

    @Override public void onErrorResponse(VolleyError error) {
        ApplyLeaveFragment f = fragment;
        f.submitButton.setEnabled(true);
        f.loadingDialog.dismiss();
        new ApplyResultDialog().show(f.getActivity().getSupportFragmentManager(), null);
    }
}
