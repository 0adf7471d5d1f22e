/*
 * Builds a confirmation alert dialog from an inflated layout that can hide its password field and
 * can switch to a temperature-record title and confirm label. onCreate reads both flags from the
 * fragment arguments, and the framework calls it before onCreateDialog, so the arguments decide
 * what the dialog shows. Both buttons get a DialogButtonListener bound to this fragment, with 1
 * for confirm and 0 for cancel. After the dialog is built, passwordField holds the inflated input.
 */
package app.background;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;

public class ApplyLeavePasswordDialog extends DialogFragment {
    /**
     * Set from the "isRequirePassword" argument; when false the password input is removed from the
     * layout.
     */
    public boolean requirePassword;
    public boolean temperatureRecord = false;
    public EditText passwordField;
    public DialogCallback host;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View passwordDialogView = inflater.inflate(R.layout.apply_leave_dialog_with_password, null);

        passwordField = (EditText)passwordDialogView.findViewById(R.id.password_field);
        // GONE rather than INVISIBLE, so the hidden field takes no space in the dialog.
        if (requirePassword == false)
            passwordField.setVisibility(View.GONE);

        String confirm = getResources().getString(R.string.confirm);

        // For a temperature record both the title text and the confirm button label are replaced;
        // otherwise the layout's own title and the generic confirm string stay.
        if (temperatureRecord){
            TextView title = (TextView) passwordDialogView.findViewById(R.id.apply_leave_dialog_title);
            title.setText(R.string.apply_temperature_confirm_message);
            confirm=getResources().getString(R.string.apply_temperature_submit);
        }

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(passwordDialogView);

        // Add the buttons

        builder.setPositiveButton(confirm, new DialogButtonListener(this, 1))
                .setNegativeButton(R.string.cancel, new DialogButtonListener(this, 0));

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments both flags keep their defaults of false, so the dialog shows no
        // password field and the leave wording; a missing key also reads as false.
        Bundle args = getArguments();
        if (args != null) {
            requirePassword = args.getBoolean("isRequirePassword");
            temperatureRecord = args.getBoolean("isTemperatureRecord");
        }
    }
}
