/*
 * Dialog that either asks the user to confirm deleting a group or, when deletion is not allowed,
 * shows an alert explaining why. The two boolean arguments read in onCreate decide which of the
 * two layouts is visible in onViewCreated and which alert text appears. Each button gets a
 * DialogButtonClickListener: cancel and the alert's OK only dismiss, while confirm passes request
 * code 4 with RESULT_OK to the target fragment before dismissing.
 */
package app.groupmessage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.core.EClassDatabase;
import app.data.AppDataHelper;
import app.request.EClassRequestBuilder;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

public class GroupDeleteDialogFragment extends DialogFragment {
    public MyApplication app;
    public RelativeLayout deleteDialogLayout;
    public Button confirmButton;
    public Button alertConfirmButton;
    /**
     * When true, the alert layout replaces the confirm layout; it stays false when the argument is
     * absent.
     */
    public boolean cannotDelete = false;
    public Button cancelButton;
    /**
     * Matters only when cannotDelete is true, where it chooses the not-admin wording of the alert.
     */
    public boolean notAdmin = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removing the title and making the window background transparent leaves only the inflated
        // layout's own background visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplicationContext();
        // getArguments must not be null here, so the dialog has to be created with an arguments
        // bundle; missing keys fall back to false.
        Bundle args =  getArguments();
        cannotDelete = args.getBoolean("isCannotDelete", false);
        notAdmin = args.getBoolean("isNotAdmin", false);
        new AppDataHelper(app.getAesKey());
        new EClassDatabase(app);
        new EClassRequestBuilder();
        getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.groupmessage_delete_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set dialog
        deleteDialogLayout = (RelativeLayout) view.findViewById(R.id.rl_delete_dialog);
        RelativeLayout cannotDeleteDialogLayout = (RelativeLayout) view.findViewById(R.id.rl_cannot_delete_dialog);
        // Exactly one of the two layouts is visible after this branch.
        if (cannotDelete) {
            cannotDeleteDialogLayout.setVisibility(View.VISIBLE);
            deleteDialogLayout.setVisibility(View.GONE);
            TextView alertContent = (TextView) view.findViewById(R.id.txt_delete_alert_dialog_content);
            if (notAdmin) {
                alertContent.setText(getString(R.string.cannot_delete_alert_content_not_admin));
            }else {
                alertContent.setText(getString(R.string.cannot_delete_alert_content));
            }
        } else {
            cannotDeleteDialogLayout.setVisibility(View.GONE);
            deleteDialogLayout.setVisibility(View.VISIBLE);
        }
        cancelButton = (Button) view.findViewById(R.id.btn_delete_dialog_cancel);
        confirmButton = (Button) view.findViewById(R.id.btn_delete_dialog_confirm);
        alertConfirmButton = (Button) view.findViewById(R.id.btn_delete_alert_dialog_confirm);
        //set button listener
        cancelButton.setOnClickListener(new DialogButtonClickListener(this, 0));
        confirmButton.setOnClickListener(new DialogButtonClickListener(this, 1));
        alertConfirmButton.setOnClickListener(new DialogButtonClickListener(this, 2));
    }

}
