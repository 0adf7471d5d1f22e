/*
 * Click handler for the two buttons of AddRecordDialogFragment's dialog, installed by
 * DialogShowListener. Mode 0, the positive button, opens RensaTecAddRecordActivity with the
 * fragment's account, student, leave date, leave ID and push flag, using request code 1. Any other
 * mode, the negative button, reads the account, school, parent and student from EClassDatabase,
 * builds a BadgeHelper from them and submits a record directly without opening a form.
 */
package app.rensatec;

import app.core.EClassDatabase;
import app.epayment.BadgeHelper;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralravik.eclass.rensatec.RensaTecAddRecordActivity;
import com.google.android.gms.internal.measurement.s0_2;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final DialogShowListener owner;

    public ButtonClickListener(DialogShowListener dialogShowListener, int i) {
        this.mode = i;
        this.owner = dialogShowListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                AddRecordDialogFragment addRecordDialogFragment = owner.fragment;
                addRecordDialogFragment.getClass();
                Intent intent = new Intent(addRecordDialogFragment.getActivity(), RensaTecAddRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("AppAccountID", addRecordDialogFragment.accountId);
                bundle.putInt("AppStudentID", addRecordDialogFragment.studentId);
                bundle.putString("LeaveDateString", addRecordDialogFragment.leaveDate);
                bundle.putInt("EClassLeaveID", addRecordDialogFragment.leaveId);
                bundle.putBoolean("fromPushMessage", addRecordDialogFragment.fromPushMessage);
                intent.putExtras(bundle);
                // The fragment's onActivityResult checks for request code 1 before starting its
                // background task.
                addRecordDialogFragment.startActivityForResult(intent, 1);
                return;
            default:
                DialogShowListener dialogShowListener = owner;
                AddRecordDialogFragment fragment = dialogShowListener.fragment;
                fragment.getClass();
                EClassDatabase eClassDatabase = new EClassDatabase(fragment.app);
                AccountInfo account = eClassDatabase.getAccount(fragment.accountId);
                // The school is found through the account's schoolCode, so getAccount must return
                // an account for accountId.
                SchoolInfo school = eClassDatabase.getSchoolByCode(account.schoolCode);
                LocalizedOption parentByAccount = eClassDatabase.getParentByAccount(fragment.accountId);
                BilingualItem student = eClassDatabase.getStudent(fragment.studentId);
                BadgeHelper badgeHelper = new BadgeHelper(fragment.app, account, school, parentByAccount, student);
                // The callback receives the fragment and its dialog, and it is stored as
                // noticeStore before submitRecord runs so the result can reach it.
                s0_2 callback = new s0_2(28, fragment, dialogShowListener.dialog);
                int i = fragment.leaveId;
                String str = fragment.leaveDate;
                badgeHelper.noticeStore = callback;
                // The leave date is passed twice, as both the start and the end, followed by two
                // empty strings, true and "A".
                badgeHelper.submitRecord(i, str, str, "", "", true, "A");
                return;
        }
    }
}
