/*
 * Dialog fragment that asks whether a leave date should be recorded as sickness. onCreate reads
 * the account, student, leave and push values from its arguments and makes the fragment
 * non-cancelable. onCreateDialog builds an AlertDialog whose message contains the formatted leave
 * date, and DialogShowListener wires the yes and no buttons after the dialog is shown. The yes
 * path opens an activity for result, and a RESULT_OK return for request 1 starts background task
 * 19. showResultDialog then reports the outcome in a SubmitResultDialogFragment.
 */
package app.rensatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import app.background.BackgroundTask;
import app.background.DialogClickListener;
import app.callback.FragmentCallback;
import app.core.TaskHolder;
import app.model2.AppUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddRecordDialogFragment extends DialogFragment {
    public MyApplication app;
    public int accountId;
    public int studentId;

    public boolean fromAgreement;
    public boolean fromPushMessage;
    public int pushNotificationId;
    public String leaveDate;
    public int leaveId;
    public FragmentCallback listener;

    /**
     * Passes the outcome as the "success" argument, attaches a TaskHolder that carries both
     * fragments as the result dialog's listener, and shows it through this fragment's fragment
     * manager.
     */
    public static void showResultDialog(AddRecordDialogFragment addRecordDialogFragment, boolean z) {
        addRecordDialogFragment.getClass();
        SubmitResultDialogFragment submitResultDialogFragment = new SubmitResultDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", z);
        submitResultDialogFragment.setArguments(bundle);
        submitResultDialogFragment.listener = new TaskHolder(28, addRecordDialogFragment, submitResultDialogFragment);
        submitResultDialogFragment.show(addRecordDialogFragment.getFragmentManager(), null);
    }

    /**
     * The waiting state while the record is saved: the buttons are off while loading, and the
     * dialog can be dismissed by back or outside taps only when cancelable.
     */
    public final void setLoading(boolean loading, boolean cancelable) {
        AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog() returns null before the dialog exists, and in that case only the cancelable
        // flag changes.
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!loading);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(!loading);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(!loading);
        }
        setCancelable(cancelable);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        String str = this.leaveDate;
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat simpleDateFormat2 = new SimpleDateFormat("(E)");
        Date date = null;
        String dateText = "";
        // If leaveDate does not parse as yyyy-MM-dd, dateText stays empty and the placeholder is
        // replaced by nothing. Otherwise dateText is the app-formatted date followed by the
        // weekday in parentheses, from the (E) pattern.
        try {
            date = simpleDateFormat.parse(str);
            String formattedDate = AppUtils.formatChatDate(new Timestamp(date.getTime()), getActivity(), false, false);
            dateText = formattedDate + simpleDateFormat2.format(date);
        } catch (ParseException e) {
        }
        String string = getActivity().getString(R.string.add_record_dialog_content);
        String replace = string.replace("|-leaveDate-|", dateText);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rensatec);
        builder.setIcon(R.drawable.hku_icon);
        builder.setMessage(replace);
        // The positive and negative buttons get null listeners here. Their real handlers are set
        // on the buttons in DialogShowListener, so clicking them does not dismiss the dialog.
        builder.setPositiveButton(R.string.yes_add_sick_record, null);
        builder.setNegativeButton(R.string.no_not_sick_leave, null);
        builder.setNeutralButton(R.string.cancel, new DialogClickListener(this, 21));
        AlertDialog create = builder.create();
        create.setOnShowListener(new DialogShowListener(this, create));
        return create;
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        // Request code 1 matches the startActivityForResult call in ButtonClickListener, and only
        // RESULT_OK goes on to the background task.
        if (i == 1 && i2 == Activity.RESULT_OK) {
            new BackgroundTask(this, 19).execute(new Void[0]);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.app = (MyApplication) getActivity().getApplicationContext();
        Bundle arguments = getArguments();
        this.leaveDate = arguments.getString("LeaveDateString");
        this.accountId = arguments.getInt("AppAccountID");
        this.studentId = arguments.getInt("AppStudentID");
        // -1 stands for a missing leave ID here and for a missing push notification ID below.
        this.leaveId = arguments.getInt("EClassLeaveID", -1);
        this.fromAgreement = arguments.getBoolean("fromAgreement", false);
        this.fromPushMessage = arguments.getBoolean("fromPushMessage", false);
        this.pushNotificationId = arguments.getInt("PushNotificationID", -1);
        this.setCancelable(false);
    }
}
