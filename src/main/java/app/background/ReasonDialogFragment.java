/*
 * Lists the leave reasons stored for one student, followed by a final Other entry, and passes taps
 * to ReasonClickListener. onCreate opens its own LeaveAttendanceDao and reads leave_reason rows
 * for the "appStudentID" argument, ordered by MethodID, into reasons. It then appends Other with
 * id 0. onCreateDialog shows each reason in English or in the other language. onCancel sends back
 * presses and outside taps through the Cancel path.
 */
package app.background;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.core.LeaveAttendanceDao;
import app.model.ReasonItem;
import app.model2.AppUtils;
import app.net.ToolbarHelper;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.google.android.gms.internal.measurement.OutlinedHelpers;

import java.util.ArrayList;

public class ReasonDialogFragment extends DialogFragment {

	/**
	 * Dialog row i is reasons index i. Other is always the last entry, so the list has at least
	 * one item even when no rows are stored.
	 */
	public ArrayList<ReasonItem> reasons;
	public int studentId;
	/**
	 * Opened only during onCreate and released right after the read.
	 */
	public LeaveAttendanceDao database;
	public FileSelectCallbacks listener;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			studentId = arguments.getInt("appStudentID");
		}


		MyApplication myApplication = (MyApplication) getActivity().getApplicationContext();

		database = new LeaveAttendanceDao(myApplication, 0);
		reasons = new ArrayList<>();

		int studentID = studentId;
		database.openDatabase();
		ArrayList<ReasonItem> arrayItem = new ArrayList<>();

		String sqlStatement = OutlinedHelpers.surrounded(studentID, "select * from leave_reason WHERE AppStudentID=", " ORDER BY MethodID ASC;");
		Cursor cursor = database.database.rawQuery(sqlStatement, null);
		if (cursor.moveToFirst()) {
			do {
				// From Stored DB Cursor
				int StudentID = studentID;
				int MethodID = cursor.getInt(cursor.getColumnIndex("MethodID"));
				String Method = ToolbarHelper.getCursorString(cursor, "Method");
				String MethodEng = ToolbarHelper.getCursorString(cursor, "MethodEng");

				// Instantiate Obj and add to the array list.
				ReasonItem reasonItem = new ReasonItem(StudentID, Method, MethodID, MethodEng);
				arrayItem.add(reasonItem);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		LeaveAttendanceDao.releaseDatabase();
		reasons = arrayItem;
		// Other uses the same localized label in both language fields and has id 0, which the
		// click listener treats as free text.
		ReasonItem reasonItem = new ReasonItem(studentId, getResources().getString(R.string.other), 0, getResources().getString(R.string.other));
		reasons.add(reasonItem);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] reasonStringArray = new String[reasons.size()];
		for (int i = 0; i < reasons.size(); i++) {
			if (AppUtils.getAppLanguage().equals("en")) {
				reasonStringArray[i] = reasons.get(i).methodEng;
			} else {
				reasonStringArray[i] = reasons.get(i).method;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(reasonStringArray, new ReasonClickListener(this, 0));
		builder.setNegativeButton(R.string.cancel, new ReasonClickListener(this, 1));

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Closing the dialog by back press or an outside tap does not go through the Cancel
		// button. Routing it through mode 1 still clears reasonDialogOpen and dismisses the
		// dialog.
		new ReasonClickListener(this, 1).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
