package app.background;

import app.core.PushMessageDb;
import app.rensatec.AddRecordDialogFragment;
import app.model.AgreementRecord;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.ralravik.eclass.rensatec.RensaTecAgreementActivity;

/**
 * Serves two roles, and owner's class depends on which callbacks are used. The animator methods need an
 * ActionBarContextView, while onConfirm needs an UploadResponseCallbacks.
 */
public final class LeaveAgreementListener implements ConfirmCallback, ViewPropertyAnimatorListener {

	public Object owner;
	public boolean agreed;
	public int leaveId;

	@Override
	public void onAnimationCancel(View view) {
		// agreed is set here and cleared in onAnimationStart. onConfirm reads it to decide whether
		// to start the agreement flow.
		agreed = true;
	}

	@Override
	public void onAnimationStart(View view) {
		ActionBarContextView c = (ActionBarContextView) owner;
		c.setVisibility(View.VISIBLE);
		agreed = false;
	}

	@Override
	public void onAnimationEnd(View view) {
		// Runs only when the animation was not cancelled since it started.
		if (!agreed) {
			ActionBarContextView a = (ActionBarContextView) owner;
			a.setVisibility(leaveId);
		}
	}

	@Override
	public void onConfirm(DialogInterface dialog) {
		dialog.dismiss();
		ApplyLeaveFragment fragment = ((UploadResponseCallbacks) owner).fragment;
		// Only a newly created leave record triggers the agreement step. Every path ends by
		// leaving the screen.
		if (fragment.isNewRecord) {
			if (agreed) {
				PushMessageDb pushMessageDb = new PushMessageDb(fragment.app, 2);
				AgreementRecord agreementRecord = pushMessageDb.getAgreement(((UploadResponseCallbacks) owner).fragment.studentId);
				int eClassLeaveId = leaveId;
				// With a stored agreement, the record dialog opens only when isAgreed is 1. Any
				// other value just goes back.
				if (agreementRecord != null) {
					if (agreementRecord.isAgreed == 1) {
						fragment = ((UploadResponseCallbacks) owner).fragment;
						AddRecordDialogFragment addRecordDialogFragment = new AddRecordDialogFragment();
						Bundle bundle = new Bundle();
						bundle.putString("LeaveDateString", fragment.startDate);
						bundle.putInt("AppStudentID", fragment.studentId);
						bundle.putInt("AppAccountID", fragment.accountId);
						bundle.putInt("EClassLeaveID", eClassLeaveId);
						bundle.putBoolean("fromAgreement", false);
						addRecordDialogFragment.setArguments(bundle);
						addRecordDialogFragment.show(fragment.getFragmentManager(), null);
					}
				} else {
					// With no stored agreement, the agreement screen is opened first and given the
					// same leave id.
					fragment = ((UploadResponseCallbacks) owner).fragment;

					Intent intent = new Intent(fragment.getActivity(), RensaTecAgreementActivity.class);
					intent.putExtra("AppAccountID", fragment.accountId);
					intent.putExtra("AppStudentID", fragment.studentId);
					intent.putExtra("LeaveDateString", fragment.startDate);
					intent.putExtra("EClassLeaveID", eClassLeaveId);
					fragment.startActivity(intent);
				}
				((UploadResponseCallbacks) owner).fragment.getActivity().onBackPressed();
			} else {
				fragment.getActivity().onBackPressed();
			}
		} else {
			fragment.getActivity().onBackPressed();
		}
	}
}
