/*
 * Handles taps in the leave reason dialog. Mode 0 applies the chosen reason to ApplyLeaveFragment.
 * Any other mode is Cancel, which ReasonDialogFragment also runs when the dialog is cancelled.
 * Both modes clear the fragment's reasonDialogOpen flag, and neither does anything while the
 * dialog has no listener.
 */
package app.background;

import android.content.DialogInterface;
import android.database.Cursor;

import app.core.LeaveAttendanceDao;
import app.model.ReasonItem;
import app.model2.AppUtils;
import app.net.ToolbarHelper;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public final class ReasonClickListener implements DialogInterface.OnClickListener {

	public final ReasonDialogFragment dialog;
	public final int mode;

	public ReasonClickListener(ReasonDialogFragment reasonDialogFragment, int m) {
		super();
		mode = m;
		dialog = reasonDialogFragment;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch (mode) {
			case 0: {
				ReasonItem reasonItem = dialog.reasons.get(i);
				// methodId is the reason's id. Id 0 is the Other entry that ReasonDialogFragment
				// appends at the end.
				int reasonId = reasonItem.methodId;

				FileSelectCallbacks c = dialog.listener;
				if (c != null) {
					ApplyLeaveFragment fragment = c.fragment;
					// Other unlocks the field, focuses it and clears it so the user can type free
					// text.
					if (reasonId == 0) {
						fragment.reasonEdit.setEnabled(true);
						fragment.reasonEdit.setFocusable(true);
						fragment.reasonEdit.requestFocus();
						fragment.reasonEdit.setText("");
					} else if (reasonId > 0) {
						fragment.reasonEdit.setEnabled(false);
						LeaveAttendanceDao dao = fragment.leaveRecordDao;
						int studentId = fragment.studentId;
						// A positive id reloads the reason from leave_reason. If several rows
						// match, the last one read is used.
						dao.openDatabase();
						String sqlStatement = "select * from leave_reason WHERE AppStudentID=" + studentId + " AND MethodID=" + reasonId
								+ " ORDER BY MethodID ASC;";
						SQLiteDatabase db = dao.database;
						ReasonItem reason = null;
						Cursor cursor = db.rawQuery(sqlStatement, null);
						if (cursor.moveToFirst()) {
							do {
								int methodId = cursor.getInt(cursor.getColumnIndex("MethodID"));
								String method = ToolbarHelper.getCursorString(cursor, "Method");
								String methodEng = ToolbarHelper.getCursorString(cursor, "MethodEng");
								reason = new ReasonItem(studentId, method, methodId, methodEng);
							} while (cursor.moveToNext());
						}
						cursor.close();
						LeaveAttendanceDao.releaseDatabase();
						// English uses methodEng, and any other language uses method.
						if (AppUtils.getAppLanguage().equals("en")) {
							fragment.reasonEdit.setText(reason.methodEng);
						} else {
							fragment.reasonEdit.setText(reason.method);
						}
					}
					fragment.deliverMethodId = reasonId;
					dialogInterface.dismiss();

					// Cleared after dismissal so the fragment can open the reason dialog again.
					fragment.reasonDialogOpen = 0;
				}
				break;
			}
			default: {
				// Cancel
				FileSelectCallbacks c = dialog.listener;
				if (c != null) {
					dialogInterface.dismiss();
					c.fragment.reasonDialogOpen = 0;
				}
				break;
			}
		}
	}
}
