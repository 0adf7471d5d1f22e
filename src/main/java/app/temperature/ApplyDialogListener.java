/*
 * Reacts to the user's answer in the submit confirmation dialog and to failed Volley requests,
 * reading and changing state held on the shared ApplyTemperatureFragment. On confirm it hides the
 * keyboard, closes the dialog, builds a TemperatureRecord from the fragment's fields and picks one
 * of three submission paths from the fragment's record-type flags. On a network error, the mode
 * given at construction decides between restoring the submit screen with a result dialog and
 * simply refreshing the attachment button.
 */
package app.temperature;

import app.background.ApplyResultDialog;
import app.background.DialogCallback;
import app.model.TemperatureRecord;

import com.android.volley.Response;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Handles submit confirmation dialog actions (confirmed/cancelled) and error
 * responses for the body temperature record submission flow.
 */
public final class ApplyDialogListener implements Response.ErrorListener, DialogCallback
{

    /** 0 = submit request error; any other value refreshes the attachment button */
    public final int mode;
    /**
     * Owner of all form state read on confirm and of the views updated on error; it must still be
     * attached to an activity when callbacks arrive, because getActivity() is dereferenced.
     */
    public final ApplyTemperatureFragment fragment;

    public ApplyDialogListener(ApplyTemperatureFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onCancelled(DialogInterface dialog)
    {
        dialog.dismiss();
    }

    @Override
    public void onConfirmed(DialogInterface dialog, String input)
    {
        // The keyboard is hidden only when some view holds focus, since the window token comes
        // from that view.
        View currentFocus = fragment.getActivity().getCurrentFocus();
        if (currentFocus != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        dialog.dismiss();

        int studentIdInt = fragment.studentId;
        String dateStr = fragment.recordDate;
        String timeStr = fragment.recordTime;
        String tempValue = fragment.temperatureValue;
        int rapidResult = fragment.rapidStatusCode;

        // Snapshot of the form at confirm time; later edits to the fragment fields do not change
        // this record.
        TemperatureRecord record = new TemperatureRecord(studentIdInt, rapidResult, dateStr, timeStr, tempValue);

        // Both flags require isBodyTemperature to be false, so a body temperature form always
        // takes the final branch.
        boolean isRapidTestMacau = !fragment.isBodyTemperature && fragment.isHealthCode;
        boolean isRapidTestNonMacau = !fragment.isBodyTemperature && fragment.isRapidTest;

        // The health code branch is tested first, so when isHealthCode and isRapidTest are both
        // true it wins; with neither set, the body temperature request is used.
        if (isRapidTestMacau)
        {
            JSONObject requestObject =
                    fragment.requestFactory.buildHealthCodeSubmitRequest
                            (record, fragment.student, fragment.account, fragment.attachments, fragment.sessionId);
            fragment.sendRecordRequest(requestObject, false);
        }
        else if (isRapidTestNonMacau)
        {
            // This path builds no request here; the fragment's own submitRecord handles it, with
            // true as its argument.
            fragment.submitRecord(true);
        }
        else
        {
            JSONObject requestObject =
                    fragment.requestFactory.buildSubmitBodyTemperatureRequest
                            (record, fragment.student, fragment.account, fragment.sessionId);
            fragment.sendRecordRequest(requestObject, false);
        }

    }


    @Override
    public void onErrorResponse(VolleyError error)
    {
        ApplyTemperatureFragment fragment = this.fragment;
        switch (this.mode)
        {
            // Mode 0 undoes the submitting state: the submit button is re-enabled and the loading
            // dialog closed before the result dialog is shown.
            case 0:
                error.toString();
                fragment.submitButton.setEnabled(true);
                fragment.loadingDialog.dismiss();
                ApplyResultDialog dialog = new ApplyResultDialog();
                dialog.show(fragment.getActivity().getSupportFragmentManager(), null);
                break;
            default:
                // Every nonzero mode lands here.
                fragment.updateAttachmentButton();
        }
    }
}
