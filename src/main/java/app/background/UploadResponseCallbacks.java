/*
 * Callbacks for ApplyLeaveFragment's attachment chooser and its Volley replies. onOptionSelected
 * opens the camera or gallery when the needed permission is held, and otherwise asks the fragment
 * to show its permission dialog. A requestType 3 reply carries images that become photo views. Any
 * other requestType is the leave submission reply, which is shown in ApplyResultDialog. An error
 * only resets the day count.
 */
package app.background;

import com.android.volley.Response;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.model.FormItem;

import app.groupmessage.DisagreeListener;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection ALL*/
public final class UploadResponseCallbacks implements Response.ErrorListener, OptionSelectListener, Response.Listener {
    
    public final int requestType;
    public final ApplyLeaveFragment fragment;

    public UploadResponseCallbacks(ApplyLeaveFragment fragment, int requestType) {
        this.requestType = requestType;
        this.fragment = fragment;
    }

    @Override public void onOptionSelected(int requestCode) {
        ApplyLeaveFragment f = fragment;
        // Option 0 is the camera. Without CAMERA permission the fragment shows dialog 4, the code
        // that PermissionRequestListener's ApplyLeaveFragment branch turns into a CAMERA request.
        if (requestCode == 0) {
            if (ContextCompat.checkSelfPermission(f.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                f.showPermissionDialog(4);
            } else {
                f.launchCamera();
            }
        } else if (requestCode == 1) {
            // From Android 13 (TIRAMISU) the gallery opens without a READ_EXTERNAL_STORAGE check.
            // Below that, a missing permission shows dialog 1 on Android 8 (O) and later and
            // dialog 2 before it. Options other than 0 and 1 do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                f.pickFromGallery();
            } else if (ContextCompat.checkSelfPermission(f.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    f.showPermissionDialog(1);
                } else {
                    f.showPermissionDialog(2);
                }
            } else {
                f.pickFromGallery();
            }
        }
    }

    @Override public void onResponse(Object response) {
        switch (requestType) {
            case 3: {
                JSONObject uploadResponse = (JSONObject) response;
                ApplyLeaveFragment f = fragment;
                // The reply is decrypted first. Its Result holds ImageData (base64 images) and
                // FileID (their server ids), which are read in pairs by index.
                JSONObject result = f.requestHelper.decryptResponse(uploadResponse);
                result.toString();
                try {
                    JSONObject json = result.getJSONObject("Result");
                    JSONArray imageDataArr = json.getJSONArray("ImageData");
                    JSONArray ids = json.getJSONArray("FileID");
                    // The loop runs over ImageData, so ids needs at least as many entries, or
                    // getInt throws JSONException and ends the loop. Photos added before that
                    // stay, and updateAttachmentState still runs after the catch.
                    for (int i = 0; i < imageDataArr.length(); i++) {
                        String base64 = (String) imageDataArr.get(i);
                        int id = ids.getInt(i);
                        f.imageUtil.getClass();
                        byte[] decoded = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                        f.addPhotoView(bitmap, base64, id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                f.updateAttachmentState();
                break;
            }
            default: {
                JSONObject uploadResponse = (JSONObject) response;
                ApplyLeaveFragment f = fragment;
                // The button and loading dialog are reset before parsing, so they recover even
                // when the reply is malformed.
                f.submitButton.setEnabled(true);
                f.loadingDialog.dismiss();
                JSONObject result = f.requestHelper.decryptResponse(uploadResponse);
                result.toString();
                try {
                    String returnResult = result.getString("ReturnResult");
                    JSONObject resultJson = result.getJSONObject("Result");
                    int fileUpdateSuccess = resultJson.getInt("FileUpdateSuccess");
                    boolean duplicatedRecord = false;
                    int recordId;
                    Object recordIdObj = resultJson.get("RecordID");
                    // RecordID comes either as a number (the record id) or as a string. An empty
                    // string marks a duplicated record, and any string leaves recordId at -1.
                    if (recordIdObj instanceof String) {
                        duplicatedRecord = (resultJson.getString("RecordID").isEmpty());
                        recordId = -1;
                    } else {
                        recordId = resultJson.getInt("RecordID");
                    }
                    DisagreeListener disagreeListener = new DisagreeListener(f.getActivity());
                    FormItem flaggedAnswer = disagreeListener.findFormItem(f.studentId, "rensaTec");
                    // The "rensaTec" answer counts as flagged only when its value is 1; no saved
                    // answer means not flagged.
                    boolean hasFlaggedForm = flaggedAnswer != null && flaggedAnswer.recordStatus == 1;
                    ApplyResultDialog dialog = new ApplyResultDialog();
                    Bundle args = new Bundle();
                    // The dialog gets the server's ReturnResult and FileUpdateSuccess plus the
                    // document rules from leaveSettings, and isRequireDocument is filled from
                    // showSingleDay.
                    args.putString("ReturnResult", returnResult);
                    args.putBoolean("duplicatedRecord", duplicatedRecord);
                    args.putInt("FileUpdateSuccess", fileUpdateSuccess);
                    args.putBoolean("isRequireDocument", f.showSingleDay);
                    args.putInt("documentSubmitWithinDay", f.leaveSettings.documentSubmitWithinDay);
                    args.putString("documentSubmitRemarks", f.leaveSettings.documentSubmitRemarks);
                    dialog.setArguments(args);
                    // Only a non-duplicate gets a confirm callback. It carries this object, the
                    // flagged state and the record id, which is -1 when RecordID was a non-empty
                    // string.
                    if (!duplicatedRecord) {
                        LeaveAgreementListener agreementListener = new LeaveAgreementListener();
                        agreementListener.owner = this;
                        agreementListener.agreed = hasFlaggedForm;
                        agreementListener.leaveId = recordId;
                        dialog.confirmCallback = agreementListener;
                    }
                    dialog.show(f.getActivity().getSupportFragmentManager(), null);
                } catch (JSONException e) {
                    // A missing key or a wrong type in the reply still shows an ApplyResultDialog,
                    // but with no arguments set.
                    ApplyResultDialog dialog = new ApplyResultDialog();
                    dialog.show(f.getActivity().getSupportFragmentManager(), null);
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override public void onErrorResponse(VolleyError error) {
        // For every requestType an error just shows "-" as the day count.
        fragment.dayCountText.setText("-");
    }
}
