/*
 * Shows the delivery methods stored for one student as a pick list. onCreate reads the student id
 * from the "appStudentID" argument and loads that student's rows from
 * leave_homework_deliver_method, ordered by MethodID. onCreateDialog then builds the list from
 * those rows, so onCreate must run first. Taps and Cancel go to DeliveryMethodClickListener, which
 * reads methods, selectedId and listener back from this fragment.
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
import app.model.Option;
import app.model2.AppUtils;
import app.net.ToolbarHelper;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class DeliveryMethodDialogFragment extends DialogFragment {
	/**
	 * studentId stays 0 when no arguments are given. selectedId is written by the click listener.
	 */
	public int studentId, selectedId;
	/**
	 * Set by the caller before the dialog is shown. While it is null, picks and Cancel are
	 * ignored.
	 */
	public ImageUploadCallbacks listener;
	public ArrayList<Option> methods;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			studentId = arguments.getInt("appStudentID");
		}


		MyApplication myApplication = (MyApplication) getActivity().getApplicationContext();

		// A new helper is handed to TaskHolder on every creation, before the shared database is
		// opened.
		TaskHolder.initializeInstance2(new EClassDatabaseHelper(myApplication));
		int studentID = studentId;
		SQLiteDatabase database = TaskHolder.getInstance().openDatabase();

		ArrayList<Option> arrayItem = new ArrayList<>();
		String sqlStatement = "select * from leave_homework_deliver_method WHERE AppStudentID=" + studentID + " ORDER BY MethodID ASC;";
		Cursor cursor = database.rawQuery(sqlStatement, null);
		// With no rows the list stays empty, and the dialog shows only the Cancel button.
		if (cursor.moveToFirst()) {
			do {
				// From Stored DB Cursor
				int StudentID = studentID;
				int MethodID = cursor.getInt(cursor.getColumnIndex("MethodID"));
				String Method = ToolbarHelper.getCursorString(cursor, "Method");
				String MethodEng = ToolbarHelper.getCursorString(cursor, "MethodEng");

				// Instantiate Obj and add to the array list.
				Option mail = new Option(StudentID, Method, MethodID, MethodEng);
				arrayItem.add(mail);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		// Released right after the read, so no database stays open while the dialog is shown.
		LeaveAttendanceDao.releaseDatabase();
		methods = arrayItem;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] names = new String[methods.size()];
		for (int i = 0; i < methods.size(); i++) {
			// English shows each method's description; any other language shows its name.
			if (AppUtils.getAppLanguage().equals("en")) {
				names[i] = methods.get(i).description;
			} else {
				names[i] = methods.get(i).name;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(names, new DeliveryMethodClickListener(this, 0));
		builder.setNegativeButton(R.string.cancel, new DeliveryMethodClickListener(this, 1));

		return builder.create();
	}
}
