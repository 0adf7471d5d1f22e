/*
 * Builds the agree and disagree page in AgreementPagerFragment's pager. The check box gates the
 * agree button, and each button opens a confirm dialog whose listener is handed this fragment with
 * a mode number. submitAgreement reads the leave details from the parent pager and writes an
 * agreement through PushMessageDb. It then passes those details to AddRecordDialogFragment as its
 * arguments.
 */
package app.rensatec;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import app.background.DialogClickListener;
import app.core.PushMessageDb;
import app.groupmessage.DisagreeListener;
import app.model.AgreementRecord;

import java.util.ArrayList;
import java.util.Date;

/**
 * Page 1 of the agreement. The agree button opens once the parent ticks the box; confirming
 * (DialogClickListener mode 22) stores the agreement and goes on to the sick-record dialog. The
 * disagree button asks once more (DisagreeDialogFragment) before the screen closes.
 */
public class AgreementSignFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public CheckBox agreeCheckBox;
    public Button agreeButton;
    public Button disagreeButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rensatec_agreement_sign, container, false);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.agree_check_box);
        agreeButton = (Button) view.findViewById(R.id.agree_button);
        disagreeButton = (Button) view.findViewById(R.id.disagree_button);
        agreeCheckBox.setOnCheckedChangeListener(this);
        // Starts the button in step with the box's state at inflation; later changes arrive
        // through onCheckedChanged.
        agreeButton.setEnabled(agreeCheckBox.isChecked());
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unticking disables agree again, so the agree confirm dialog can only open while the box
        // is ticked.
        agreeButton.setEnabled(isChecked);
    }

    @Override
    public final void onClick(View view) {
        if (view == agreeButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.rensatec);
            builder.setMessage(R.string.rensatec_agree_confirm);
            // The listener gets this fragment as its host, so the fragment should still be
            // attached when the user confirms. Cancel passes null and only closes the dialog.
            builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 22));
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        } else if (view == disagreeButton) {
            DisagreeDialogFragment dialog = new DisagreeDialogFragment();
            // callback is a public field that must be set before show, since the dialog's confirm
            // path reaches this fragment through it.
            dialog.callback = new DisagreeListener(this, 23);
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Keeps the signed agreement for the student (so later leaves go straight to the record
     * dialog) and opens the sick-record dialog for this leave; the activity closes once the
     * record is saved.
     */
    public final void submitAgreement() {
        // The leave details live in the parent pager, filled from its arguments in onCreate;
        // eClassLeaveId is -1 when none was passed.
        AgreementPagerFragment pager = (AgreementPagerFragment) getParentFragment();
        AgreementRecord record = new AgreementRecord();
        record.isAgreed = 1;
        record.signDate = new Date();
        record.appStudentId = pager.appStudentId;
        ArrayList<AgreementRecord> records = new ArrayList<>();
        records.add(record);
        // The list holds exactly one record, for pager.appStudentId, which is also passed as the
        // second argument.
        new PushMessageDb((MyApplication) getActivity().getApplicationContext(), 2).replaceAgreements(records, pager.appStudentId);

        AddRecordDialogFragment addRecordDialogFragment = new AddRecordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LeaveDateString", pager.leaveDateString);
        bundle.putInt("AppStudentID", pager.appStudentId);
        bundle.putInt("AppAccountID", pager.appAccountId);
        bundle.putInt("EClassLeaveID", pager.eClassLeaveId);
        // fromAgreement true marks this path for AddRecordDialogFragment. The other four keys copy
        // the pager's values under the same names AgreementPagerFragment reads.
        bundle.putBoolean("fromAgreement", true);
        addRecordDialogFragment.setArguments(bundle);
        // getFragmentManager rather than getChildFragmentManager, so the dialog is shown by the
        // manager that holds this fragment.
        addRecordDialogFragment.show(getFragmentManager(), null);
    }
}
