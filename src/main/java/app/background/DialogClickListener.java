/*
 * Serves as one click listener shared by many dialogs in the app: each instance stores a target
 * object and an action number, and onClick switches on that number, casts the target to the type
 * the branch expects and runs its handler. Branches confirm results, queue Volley requests that
 * cancel a leave or reprint record or ask for a password reset, finish or restart activities,
 * request runtime permissions and record a rapid-test status. The action and target must match,
 * since a mismatched target fails its cast with ClassCastException. Any action outside 0 to 23
 * falls to the default branch, and only action 17 reads the clicked index i.
 */
package app.background;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import app.account.AccountFragment;
import app.epayment.MixedListAdapter;
import app.rensatec.AgreementSignFragment;
import app.rensatec.DisagreeDialogFragment;
import app.rensatec.AddRecordDialogFragment;
import app.rensatec.SubmitResultDialogFragment;
import app.rensatec.SubmitResultListener;
import app.callback.ApplyRequest;
import app.audio.AudioPlayer;
import app.callback.MultiCallback;
import app.data.AppDataHelper;
import app.net.ToolbarHelper;
import app.tls.HighlightMapper;
import app.listener.FragmentCallback;
import app.listener.RefreshListener;
import app.groupmessage.DisagreeListener;
import app.groupmessage.MessagingFragment;
import app.model.LeaveRecord;
import app.model.SchoolInfo;
import app.holder.SchoolCodeDialog;
import app.loading.PaymentLock;
import app.payment.PaymentOptionsFragment;
import androidx.core.app.ActivityCompat;
import reprint.card.ApplyResultDialogFragment;
import reprint.card.ReprintCardFragment;
import reprint.card.ReprintCardLoader;
import reprint.card.RecordResponseHandler;
import reprint.card.ReprintActionClickListener;
import reprint.card.SubmitResponseHandler;
import app.request.EClassRequestBuilder;
import search.SearchCallback;
import search.SearchDialogFragment;
import app.task.TaskRunnable;
import app.temperature.ApplyTemperatureFragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.SslErrorHandler;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.H5PayActivity;
import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementWebViewFragment;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.epos.EPOSFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.login.LoginActivity;
import com.ralravik.eclass.paymentSIS.EPaymentSISFragment;
import com.ralravik.eclass.settings.SettingActionBarActivity;
import com.ralravik.eclass.settings.SettingActivity;
import com.ralravik.eclass.wxapi.WXPayEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction; picks the branch onClick runs.
     */
    public final int action;
    /**
     * Typed as Object because each action casts it to a different class, sometimes a wrapper whose
     * own target field holds the real object.
     */
    public final Object target;

    public DialogClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            // Confirm in ApplyResultDialog; with no callback set, the click does nothing beyond
            // the dialog's own dismissal.
            case 0:
                ApplyResultDialog applyResultDialog = (ApplyResultDialog) target;
                ConfirmCallback confirmCallback = applyResultDialog.confirmCallback;
                if (confirmCallback != null) {
                    confirmCallback.onConfirm(dialogInterface);
                    return;
                }
                return;
            case 1:
                // Here the target is a ClickHandler, and the leave fragment is read from its
                // target field.
                ApplyLeaveFragment applyLeaveFragment = (ApplyLeaveFragment) ((ClickHandler) target).target;
                String sessionId = MyApplication.getSessionId(applyLeaveFragment.accountId, applyLeaveFragment.app);
                // Request shape: the builder's base object gets "eClassRequest", which holds
                // RequestMethod "CancelLeaveRecord", the session id and a Request object carrying
                // the record id.
                JSONObject requestBody = new JSONObject();
                EClassRequestBuilder eClassRequestBuilder = applyLeaveFragment.leaveRequestBuilder;
                LeaveRecord leaveRecord = applyLeaveFragment.leaveRecord;
                JSONObject requestJson = ToolbarHelper.buildJsonObject(eClassRequestBuilder);
                JSONObject recordRequest = new JSONObject();
                try {
                    requestBody.put("RequestMethod", "CancelLeaveRecord");
                    requestBody.put("SessionID", sessionId);
                    recordRequest.put("RecordID", leaveRecord.recordId);
                    requestBody.put("Request", recordRequest);
                    requestJson.put("eClassRequest", requestBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The URL is built from the account's intranetUrl and the "eclassappapi/index.php"
                // path, the body is the encrypted JSON string, and both success and error go to
                // FileSelectCallbacks with action 0.
                JsonObjectRequest cancelRequest = new JsonObjectRequest(ViewUtils.appendTwoStrings(new StringBuilder(), applyLeaveFragment.account.intranetUrl, "eclassappapi/index.php"), applyLeaveFragment.requestHelper.encryptRequest(requestJson.toString()), new FileSelectCallbacks(applyLeaveFragment, 0), new FileSelectCallbacks(applyLeaveFragment, 0));
                // Volley policy of a 60000 ms timeout and 0 retries, so a slow cancel is not sent
                // twice.
                cancelRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
                applyLeaveFragment.app.appComponent.add(cancelRequest);
                // The submit button stays disabled and a new loading dialog stays up while the
                // cancel request is in flight.
                applyLeaveFragment.submitButton.setEnabled(false);
                applyLeaveFragment.loadingDialog = new LoadingDialogFragment();
                applyLeaveFragment.loadingDialog.show(applyLeaveFragment.getActivity().getSupportFragmentManager(), (String) null);
                return;
            case 2:
                SchoolCodeDialog schoolCodeDialog = (SchoolCodeDialog) target;
                // The reset request uses the text in the email input as LoginID.
                String loginId = schoolCodeDialog.emailInput.getText().toString();
                JSONObject forgetPasswordJson = ToolbarHelper.buildJsonObject(schoolCodeDialog.parentDao);
                try {
                    JSONObject loginRequest = new JSONObject();
                    loginRequest.put("LoginID", loginId);
                    JSONObject forgetPasswordRequest = new JSONObject();
                    forgetPasswordRequest.put("Request", loginRequest);
                    forgetPasswordRequest.put("RequestMethod", "ForgetPasswordForDHL");
                    forgetPasswordJson.put("eClassRequest", forgetPasswordRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                forgetPasswordJson.toString();
                String forgetPasswordUrl = schoolCodeDialog.schoolInfo.intranetUrl;
                schoolCodeDialog.keyStoreHelper.encryptRequest(forgetPasswordJson.toString());
                // This request sends the forgetPasswordJson object as its body; success goes to
                // RefreshListener action 5 and errors to FragmentCallback action 4.
                JsonObjectRequest forgetPasswordCall = new JsonObjectRequest(ViewUtils.appendTwoStrings(new StringBuilder(), schoolCodeDialog.schoolInfo.intranetUrl, "eclassappapi/index.php"), forgetPasswordJson, new RefreshListener(schoolCodeDialog, 5), new FragmentCallback(schoolCodeDialog, 4));
                // 20000 ms timeout with one retry.
                forgetPasswordCall.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                ToolbarHelper.addToQueue(schoolCodeDialog.appContext, forgetPasswordCall);
                return;
            // Closes the login screen.
            case 3:
                ((LoginActivity) target).finish();
                return;
            case 4:
                PaymentOptionsFragment.enableAllButtons((PaymentOptionsFragment) target);
                return;
            // Clears the fragment's isLoading flag, then dismisses the dialog.
            case 5:
                ((ReprintCardFragment) target).isLoading = false;
                dialogInterface.dismiss();
                return;
            case 6:
                // The target is the row's click listener; its adapter's host is the reprint
                // fragment, and the listener's position selects the record to cancel.
                ReprintActionClickListener reprintClickHandler = (ReprintActionClickListener) target;
                MixedListAdapter mixedListAdapter = reprintClickHandler.adapter;
                ReprintCardFragment reprintCardFragment = (ReprintCardFragment) mixedListAdapter.host;
                int reprintRecordId = mixedListAdapter.getReprintAt(reprintClickHandler.position).recordId;
                ReprintCardLoader reprintCardLoader = reprintCardFragment.service;
                String reprintSessionId = (String) reprintCardLoader.sessionId;
                JSONObject reprintJson = ToolbarHelper.buildJsonObject((EClassRequestBuilder) reprintCardLoader.session);
                JSONObject reprintRequestBody = new JSONObject();
                try {
                    JSONObject reprintRecord = new JSONObject();
                    reprintRequestBody.put("RequestMethod", "CancelReprintCardRecord");
                    // The "RequestID" key carries the literal text "RequestID".
                    reprintRequestBody.put("RequestID", "RequestID");
                    reprintRequestBody.put("SessionID", reprintSessionId);
                    reprintRecord.put("RecordID", reprintRecordId);
                    reprintRequestBody.put("Request", reprintRecord);
                    reprintJson.put("eClassRequest", reprintRequestBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reprintJson.toString();
                // The body is encrypted through the loader's apiClient; responses go to
                // SubmitResponseHandler and errors to RecordResponseHandler with action 2.
                JsonObjectRequest reprintCall = new JsonObjectRequest(ViewUtils.appendTwoStrings(new StringBuilder(), ((SchoolInfo) reprintCardLoader.account).intranetUrl, "eclassappapi/index.php"), ((AppDataHelper) reprintCardLoader.apiClient).encryptRequest(reprintJson.toString()), new SubmitResponseHandler(reprintCardLoader), new RecordResponseHandler(reprintCardLoader, 2));
                reprintCall.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                // Queued through the AudioPlayer instance's addToRequestQueue, not the app
                // component queue used for leave cancels.
                AudioPlayer.getInstance((MyApplication) reprintCardLoader.context).addToRequestQueue(reprintCall);
                // Shows the fragment's existing loading dialog after the call is queued.
                reprintCardFragment.loadingDialog.show(reprintCardFragment.getActivity().getSupportFragmentManager(), (String) null);
                return;
            case 7:
                // Only dismisses when the fragment holds a request; with none, the dialog is left
                // to its default handling.
                ApplyRequest applyRequest = ((ApplyResultDialogFragment) target).request;
                if (applyRequest != null) {
                    applyRequest.getClass();
                    dialogInterface.dismiss();
                    return;
                }
                return;
            case 8:
                // Broadcasts the app's close action and then opens LoginActivity; action 9 does
                // the same from SettingActivity.
                SettingActionBarActivity settingActionBarActivity = (SettingActionBarActivity) target;
                settingActionBarActivity.sendBroadcast(new Intent("com.ralravik.eclass.CloseApplication"));
                settingActionBarActivity.startActivity(new Intent(settingActionBarActivity, LoginActivity.class));
                return;
            case 9:
                SettingActivity settingActivity = (SettingActivity) target;
                settingActivity.sendBroadcast(new Intent("com.ralravik.eclass.CloseApplication"));
                settingActivity.startActivity(new Intent(settingActivity, LoginActivity.class));
                return;
            // Ends the payment result screen.
            case 10:
                ((WXPayEntryActivity) target).finish();
                return;
            case 11:
                // Dismisses first, then lets the account fragment refresh if the password changed.
                dialogInterface.dismiss();
                ((AccountFragment) target).refreshIfPasswordChanged();
                return;
            case 12:
                SearchDialogFragment searchDialogFragment = (SearchDialogFragment) target;
                // The text is read when the button is clicked and passed to the callback, whose
                // Fragment-typed field is cast to SearchCallback; with no callback the text is
                // dropped.
                String searchText = searchDialogFragment.inputField.getText().toString();
                androidx.fragment.app.Fragment searchCallback = searchDialogFragment.callback;
                if (searchCallback != null) {
                    ((SearchCallback) searchCallback).onSubmit(searchText);
                    return;
                }
                return;
            case 13:
                ((AnnouncementWebViewFragment) ((MultiCallback) target).target).getFragmentManager().popBackStack();
                return;
            case 14:
                ((ENoticeWebViewFragment) target).getFragmentManager().popBackStack();
                return;
            case 15:
                EPOSFragment ePOSFragment = (EPOSFragment) target;
                String url = ePOSFragment.url;
                // Reloads the stored URL and marks the page as loaded; a null URL makes the click
                // do nothing.
                if (url != null) {
                    ePOSFragment.pageLoaded = true;
                    ePOSFragment.webView.loadUrl(url);
                    return;
                }
                return;
            case 16:
                EPaymentSISFragment.loadPaidItems((EPaymentSISFragment) target);
                return;
            case 17:
                // The clicked index i picks the rapid-test status: 0 gives the negative text, its
                // colour and code 2; 1 gives the positive text in red and code 1; any other index
                // gives the not-applicable text and code 3. Example: i = 1 leaves rapidStatusCode
                // at 1 and the label red.
                ApplyTemperatureFragment applyTemperatureFragment = (ApplyTemperatureFragment) target;
                // The colour is reset to black first; every branch then sets its own colour.
                applyTemperatureFragment.rapidStatusText.setTextColor(Color.BLACK);
                if (i == 0) {
                    TextView textView = applyTemperatureFragment.rapidStatusText;
                    ToolbarHelper.setTextFromResource(applyTemperatureFragment.app, R.string.apply_temperature_rapid_negativeText, textView);
                    applyTemperatureFragment.rapidStatusText.setTextColor(applyTemperatureFragment.getResources().getColor(R.color.eTemperature_negative_text));
                    applyTemperatureFragment.rapidStatusCode = 2;
                } else if (i == 1) {
                    ToolbarHelper.setTextFromResource(applyTemperatureFragment.app, R.string.apply_temperature_rapid_positiveText, applyTemperatureFragment.rapidStatusText);
                    applyTemperatureFragment.rapidStatusText.setTextColor(Color.RED);
                    applyTemperatureFragment.rapidStatusCode = 1;
                } else {
                    ToolbarHelper.setTextFromResource(applyTemperatureFragment.app, R.string.apply_temperature_rapid_not_applicable, applyTemperatureFragment.rapidStatusText);
                    applyTemperatureFragment.rapidStatusText.setTextColor(applyTemperatureFragment.getResources().getColor(R.color.eTemperature_not_applicable_text));
                    applyTemperatureFragment.rapidStatusCode = 3;
                }
                dialogInterface.dismiss();
                return;
            case 18:
                // Request code 3 identifies this RECORD_AUDIO request when the permission result
                // comes back to the activity.
                ActivityCompat.requestPermissions((FragmentActivity) target, new String[]{"android.permission.RECORD_AUDIO"}, 3);
                return;
            case 19:
                ((MessagingFragment) target).requestPermissions(new String[]{"android.permission.CAMERA"}, 4);
                return;
            case 20:
                ((SslErrorHandler) ((TaskRunnable) target).action).cancel();
                ba.LogEvent.logEvent((Q2.ErrorRecord) ((PaymentLock) ((TaskRunnable) target).data).logContext, "net", "SSLDenied", "2");
                HighlightMapper.cachedState = HighlightMapper.createState();
                ((H5PayActivity) ((TaskRunnable) target).target).finish();
                return;
            case 21:
                AddRecordDialogFragment exitDialogFragment = (AddRecordDialogFragment) target;
                // Finishes the activity only when the dialog was opened from the agreement flow
                // and is still attached to an activity.
                if (exitDialogFragment.fromAgreement && exitDialogFragment.getActivity() != null) {
                    exitDialogFragment.getActivity().finish();
                    return;
                }
                return;
            case 22:
                // Dismisses before submitting the agreement.
                dialogInterface.dismiss();
                ((AgreementSignFragment) target).submitAgreement();
                return;
            case 23:
                // The disagree listener's host is cast to AgreementSignFragment and its activity
                // is finished; with no listener nothing happens.
                DisagreeListener disagreeListener = ((DisagreeDialogFragment) target).callback;
                if (disagreeListener != null) {
                    ((AgreementSignFragment) disagreeListener.host).getActivity().finish();
                    return;
                }
                return;
            default:
                // Any action number without its own case lands here, so the target must then be a
                // SubmitResultDialogFragment.
                SubmitResultListener submitResultListener = ((SubmitResultDialogFragment) target).listener;
                if (submitResultListener != null) {
                    submitResultListener.onResultConfirmed();
                    return;
                }
                return;
        }
    }
}
