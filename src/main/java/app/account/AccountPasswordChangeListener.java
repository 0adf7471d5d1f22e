/*
 * Handles the server reply to a change-password request for AccountChangePasswordActivity. The
 * reply is decrypted with the activity's request helper, and Result.UpdateSuccess picks the
 * outcome. On success the new password is stored locally and a message dialog is shown, and a
 * wrong current password or any other failure shows a failure dialog. A same-as-old password or a
 * criteria failure marks the input and re-enables the inputs for another try. Both handlers end by
 * resetting the inputs if the activity is still flagged as submitting.
 */
package app.account;

import com.android.volley.Response;

import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.account.AccountChangePasswordActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountPasswordChangeListener implements Response.Listener, Response.ErrorListener {
    public final AccountChangePasswordActivity activity;

    public AccountPasswordChangeListener(AccountChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject rawResponse = (JSONObject) response;
        AccountChangePasswordActivity ctx = activity;
        ctx.progressBar.setVisibility(View.GONE);
        JSONObject json = ctx.requestHelper.decryptResponse(rawResponse);
        json.toString();
        try {
            // Any ReturnResult other than "Y" shows no dialog, so only the hidden progress bar and
            // the final reset apply. A missing ReturnResult, Result or UpdateSuccess key lands in
            // the catch, which shows the failure dialog.
            if (json.getString("ReturnResult").equals("Y")) {
                JSONObject result = json.getJSONObject("Result");
                String updateResult = result.getString("UpdateSuccess");
                String errorReason = result.optString("WarningMessages", "");
                if (updateResult.equals("UpdateSuccess")) {
                    // The stored password is read from the input field, not from the reply.
                    ctx.dbHelper.updatePassword(ctx.appAccountId, ctx.newPswEdit.getText().toString());
                    AccountChangePasswordActivity.showMessageDialog(ctx, ctx.getString(R.string.change_PSW_success), true);
                } else if (updateResult.equals("InvalidPassword")) {
                    AccountChangePasswordActivity.showMessageDialog(ctx, ctx.getString(R.string.invalid_original_PSW), false);
                } else if (updateResult.equals("NewPasswordSameAsOld")) {
                    ctx.progressBar.setVisibility(View.GONE);
                    ctx.newPswLayout.setError(ctx.getString(R.string.invalid_pw_same_as_old_pw));
                    // Clearing submitting here makes the final block skip resetInputs, so only
                    // enableInputs runs.
                    ctx.submitting = false;
                    AccountChangePasswordActivity.enableInputs(ctx);
                } else if (updateResult.startsWith("PasswordCriteria_")) {
                    ctx.progressBar.setVisibility(View.GONE);
                    String codePart = updateResult.replace("PasswordCriteria_", "");
                    // For "PasswordCriteria_-1,-4" the codes are "-1" and "-4": -1 shows its field
                    // error and sets the flag, and -4 is then skipped. For
                    // "PasswordCriteria_-2,-3" the -2 error is shown, then -3 opens the warning
                    // dialog and ends the loop.
                    String[] codes = codePart.split(",");
                    boolean shownNewPswError = false;
                    // -3, unknown or unparsable codes show the server's warning and stop;
                    // the other known codes mark the new password field once
                    for (String code : codes) {
                        try {
                            int errCode = Integer.parseInt(code.trim());
                            if (errCode == -3) {
                                ctx.showErrorDialog(errorReason);
                                break;
                            } else if (errCode == -1 || errCode == -2 || errCode == -4 || errCode == -5 || errCode == -6) {
                                if (!shownNewPswError) {
                                    ctx.showPasswordError(errCode);
                                    shownNewPswError = true;
                                }
                            } else {
                                ctx.showErrorDialog(errorReason);
                                break;
                            }
                        } catch (NumberFormatException e) {
                            ctx.showErrorDialog(errorReason);
                            break;
                        }
                    }
                    // As in the same-as-old branch, clearing submitting keeps the final block from
                    // calling resetInputs.
                    ctx.submitting = false;
                    AccountChangePasswordActivity.enableInputs(ctx);
                } else {
                    AccountChangePasswordActivity.showMessageDialog(ctx, ctx.getString(R.string.change_PSW_fail), false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AccountChangePasswordActivity.showMessageDialog(ctx, ctx.getString(R.string.change_PSW_fail), false);
        }
        // The success, invalid-password, general-failure and exception paths leave submitting as
        // it was. If it is still set, the inputs are reset here.
        if (ctx.submitting) {
            ctx.submitting = false;
            AccountChangePasswordActivity.resetInputs(ctx);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.toString();
        // Transport errors show a toast, hide the progress bar and reset the inputs once, as
        // at the end of onResponse.
        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity.getApplicationContext(),
                activity.getString(R.string.change_PSW_fail), Toast.LENGTH_LONG).show();
        if (activity.submitting) {
            activity.submitting = false;
            AccountChangePasswordActivity.resetInputs(activity);
        }
    }
}
