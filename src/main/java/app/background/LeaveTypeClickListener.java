/*
 * Handles taps in the leave type dialog. Mode 0 looks up the tapped type again in leave_type for
 * the form's student and writes its id and name into ApplyLeaveFragment. Any other mode is Cancel.
 * Neither mode does anything, not even dismissal, while the dialog has no listener.
 */
package app.background;

import android.content.DialogInterface;
import android.database.Cursor;

import app.core.LeaveAttendanceDao;
import app.model.DatabaseOpenHelper;
import app.net.ToolbarHelper;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public final class LeaveTypeClickListener implements DialogInterface.OnClickListener {

	public final int mode;
	public final LeaveTypeDialogFragment dialog;

	public LeaveTypeClickListener(LeaveTypeDialogFragment leaveTypeDialogFragment, int m) {
		super();
		mode = m;
		dialog = leaveTypeDialogFragment;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch (mode) {
			case 0: {
				DatabaseOpenHelper databaseOpenHelper = dialog.leaveTypes.get(i);

				// Only the id comes from the dialog list; the name shown comes from the fresh
				// query.
				int leaveTypeId = databaseOpenHelper.leaveTypeId;
				UploadResponseCallbacks c = dialog.listener;
				if (c != null) {
					ApplyLeaveFragment fragment = c.fragment;
					LeaveAttendanceDao dao = fragment.leaveRecordDao;
					int studentId = fragment.studentId;
					dao.openDatabase();
					String sqlStatement = "select * from leave_type WHERE AppStudentID=" + studentId + " AND LeaveTypeID=" + leaveTypeId
							+ " ORDER BY LeaveTypeID ASC;";
					SQLiteDatabase db = dao.database;
					DatabaseOpenHelper leaveType = null;
					Cursor cursor = db.rawQuery(sqlStatement, null);
					// If several rows match, the last one read is used.
					if (cursor.moveToFirst()) {
						do {
							int typeId = cursor.getInt(cursor.getColumnIndex("LeaveTypeID"));
							String typeName = ToolbarHelper.getCursorString(cursor, "LeaveTypeName");
							leaveType = new DatabaseOpenHelper(studentId, typeId, typeName);
						} while (cursor.moveToNext());
					}
					cursor.close();
					LeaveAttendanceDao.releaseDatabase();
					// Expects the query to have matched a row, because leaveType is still null
					// when none did.
					fragment.leaveTypeId = leaveType.leaveTypeId;
					fragment.leaveTypeName = leaveType.leaveTypeName;
					// The label shows the same name that is stored in leaveTypeName.
					fragment.leaveTypeText.setText(leaveType.leaveTypeName);
					dialogInterface.dismiss();
				}
				break;
			}
			default: {
				// Cancel
				UploadResponseCallbacks c = dialog.listener;
				if (c != null) {
					dialogInterface.dismiss();
				}
				break;
			}
		}
	}
}
