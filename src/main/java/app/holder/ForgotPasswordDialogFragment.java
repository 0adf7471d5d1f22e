/*
 * Dialog fragment for requesting a password reset for one school. onCreate resolves the school
 * from the schoolCode argument and builds the AES-keyed client and the request builder.
 * onViewCreated binds the layout's views and attaches ForgotPasswordClickListener in modes 0, 1
 * and 2. That listener reads this fragment's public fields directly to validate input and send the
 * request. The alert views are only bound in this class.
 */
package app.holder;

import app.data.AppDataHelper;
import app.core.EClassDatabase;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.request.EClassRequestBuilder;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

public class ForgotPasswordDialogFragment extends DialogFragment {

    /**
     * Resolved in onCreate; stays null when no lookup matches, which onViewCreated guards against.
     */
    public SchoolInfo school;
    public AppDataHelper apiClient;
    public EClassDatabase schoolStore;
    public EClassRequestBuilder helper;
    public MyApplication app;

    public RelativeLayout alertLayout;
    public TextView alertTitle;
    public ImageView alertTitleIcon;
    public TextView alertContent;
    public Button alertConfirmButton;
    public RelativeLayout dialogLayout;
    public TextView contentText;
    public EditText loginIdInput;
    public EditText emailInput;
    public Button cancelButton;
    public Button confirmButton;





    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout draws.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    public final void hideKeyboard() {
        // getView() is null before onCreateView returns or after the view is destroyed; in those
        // cases the keyboard is left alone.
        View view = this.getView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);


        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments holding a String under schoolCode; a null getArguments() throws here.
        String schoolCode = (String) getArguments().get("schoolCode");

        app = (MyApplication) getActivity().getApplicationContext();
        apiClient = new AppDataHelper(app.getAesKey());

        schoolStore = new EClassDatabase(app);
        // The same value is tried as Chinese name, then English name, then school code, and the
        // first match wins. For example, a code that matches no name falls through to
        // getSchoolByCode.
        school = schoolStore.getSchoolByChineseName(schoolCode);
        if (school == null) {
            school = schoolStore.getSchoolByEnglishName(schoolCode);
        }
        if (school == null) {
            school = schoolStore.getSchoolByCode(schoolCode);
        }
        // With no match the dialog is dismissed and a toast is shown. onCreate still runs to the
        // end, so later code has to allow school to be null.
        if (school == null) {
            dismiss();
            String text = getString(R.string.school_not_found);
            Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }

        helper = new EClassRequestBuilder();

        getActivity().getSupportFragmentManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_forgotpassword_new, container, false);
    }

    @Override //onViewCreated() is made after onCreateView()
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get ids
        alertLayout = view.findViewById(R.id.rl_login_fp_alert_dialog);
        dialogLayout = view.findViewById(R.id.rl_login_fp_dialog);
        contentText = view.findViewById(R.id.txt_login_fp_dialog_content);
        loginIdInput = view.findViewById(R.id.et_login_fp_login_id);
        emailInput = view.findViewById(R.id.et_login_fp_email);
        cancelButton = view.findViewById(R.id.btn_login_fp_dialog_cancel);
        confirmButton = view.findViewById(R.id.btn_login_fp_dialog_confirm);
        alertConfirmButton = view.findViewById(R.id.btn_login_fp_alert_dialog_confirm);
        alertTitleIcon = view.findViewById(R.id.iv_login_fp_alert_dialog_title_icon);
        alertContent = view.findViewById(R.id.txt_login_fp_alert_dialog_content);
        alertTitle = view.findViewById(R.id.txt_login_fp_alert_dialog_title);

        // Set listener
        alertConfirmButton.setOnClickListener(new ForgotPasswordClickListener(this, 0));
        // Mode 0 is the alert's confirm, 1 is cancel and 2 is submit. ForgotPasswordClickListener
        // treats 0 and 1 the same and sends a request only for other modes.
        cancelButton.setOnClickListener(new ForgotPasswordClickListener(this, 1));
        confirmButton.setOnClickListener(new ForgotPasswordClickListener(this, 2));

        // Retrieve and set School name
        if (school != null) {
            String schoolName;
            // Any language other than exactly "en" shows the Chinese name.
            if (AppUtils.getAppLanguage().equals("en")) {
                schoolName = school.englishName;
                contentText.setText(schoolName);
            } else {
                schoolName = school.chineseName;
                contentText.setText(schoolName);
            }


        }
    }


}
