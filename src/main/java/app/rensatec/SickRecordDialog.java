package app.rensatec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;

import app.callback.MultiCallback;
import app.epayment.BadgeHelper;

/**
 * Shows the sick date, diseases and symptoms picked on the add-record screen for a last look.
 * Confirming sends the record through BadgeHelper.submitRecord with the codes kept in the
 * AddRecordFragment that sickRecordHolder targets; the fragment hears the outcome as the
 * AgreementCallback.
 */
public class SickRecordDialog extends DialogFragment {
    public MultiCallback sickRecordHolder;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Bundle arguments = getArguments();
        String message = getString(R.string.rensatec_sick_date_title) + "\n" + arguments.getString("SickDateString", "") + "\n\n"
                + getString(R.string.rensatec_disease_title) + "\n" + arguments.getString("DiseaseString", "") + "\n"
                + getString(R.string.rensatec_symptom_title) + "\n" + arguments.getString("SymptomString", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rensatec);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitRecord();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    /** A record from a push message has status "N", one added from a leave "A". */
    public final void submitRecord() {
        if (sickRecordHolder == null) {
            return;
        }
        AddRecordFragment fragment = (AddRecordFragment) sickRecordHolder.target;
        BadgeHelper badgeHelper = new BadgeHelper(fragment.app, fragment.accountRecord, fragment.parentRecord,
                fragment.classRecord, fragment.studentRecord);
        // The callback must be assigned before submitRecord so the result reaches the fragment.
        badgeHelper.noticeStore = fragment;
        badgeHelper.submitRecord(fragment.eClassLeaveId, fragment.leaveDateString, fragment.sickDateString,
                fragment.diseaseCodes, fragment.symptomCodes, true, fragment.fromPushMessage ? "N" : "A");
    }
}
