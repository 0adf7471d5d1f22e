/*
 * Lists the leave types stored for one student and passes taps to LeaveTypeClickListener. onCreate
 * takes the student id from the "appStudentID" argument and reads that student's leave_type rows,
 * ordered by LeaveTypeID, into leaveTypes. onCreateDialog turns their names into the item list, so
 * onCreate must have run first.
 */
package app.background;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.core.EClassDatabaseHelper;
import app.core.LeaveAttendanceDao;
import app.core.TaskHolder;
import app.model.DatabaseOpenHelper;
import app.net.ToolbarHelper;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class LeaveTypeDialogFragment extends DialogFragment {
	/**
	 * Row i of the dialog is leaveTypes index i, and the click listener relies on that match.
	 */
	public ArrayList<DatabaseOpenHelper> leaveTypes;
	public int studentId;
	/**
	 * Set by the caller. While it is null, taps and Cancel are ignored.
	 */
	public UploadResponseCallbacks listener;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			studentId = arguments.getInt("appStudentID");
		}


		MyApplication myApplication = (MyApplication) getActivity().getApplicationContext();

		// Hands TaskHolder a fresh helper before opening the database, in the same sequence the
		// delivery method dialog uses.
		TaskHolder.initializeInstance2(new EClassDatabaseHelper(myApplication));
		int studentID = studentId;
		SQLiteDatabase database = TaskHolder.getInstance().openDatabase();

		ArrayList<DatabaseOpenHelper> arrayItem = new ArrayList<>();
		String sqlStatement = "select * from leave_type WHERE AppStudentID=" + studentID + " ORDER BY LeaveTypeID ASC;";
		Cursor cursor = database.rawQuery(sqlStatement, null);
		if (cursor.moveToFirst()) {
			do {
				// From Stored DB Cursor
				int StudentID = studentID;
				int LeaveTypeID = cursor.getInt(cursor.getColumnIndex("LeaveTypeID"));
				String LeaveTypeName = ToolbarHelper.getCursorString(cursor, "LeaveTypeName");

				// Instantiate Obj and add to the array list.
				DatabaseOpenHelper leaveType = new DatabaseOpenHelper(StudentID, LeaveTypeID, LeaveTypeName);
				arrayItem.add(leaveType);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		// Released before the dialog appears. The click listener opens the database again for its
		// own query.
		LeaveAttendanceDao.releaseDatabase();
		leaveTypes = arrayItem;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] names = new String[leaveTypes.size()];
		for (int i = 0; i < leaveTypes.size(); i++) {
			// Names are shown as stored, with no choice of language.
			names[i] = leaveTypes.get(i).leaveTypeName;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(names, new LeaveTypeClickListener(this, 0));
		builder.setNegativeButton(R.string.cancel, new LeaveTypeClickListener(this, 1));


		return builder.create();
	}
}
