package com.ralravik.eclass.authorizationcode;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.Parent;

/**
 * Shows the stored code and its status for the current account, lets the user submit a code, and
 * rebuilds its view after the server accepts it.
 */
public class AuthorizationFragment extends Fragment implements AuthorizationConnectionHandler.AuthorizationProgressListener {
    private AccountSQLiteHandler accountSQLiteHandler;
    private Parent parent;
    private AuthorizationDialogFragment authCodeDialog;
    private MyApplication applicationContext;

    private View fragmentView;
    private TextView authCodeTextView;
    private Button authCodeButton;

    private int appAccountID;
    private String authCode;
    private int authCodeStatus;

    public AuthorizationFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationContext = (MyApplication) getActivity().getApplicationContext();
        // The dialog's positive button routes back here by this exact tag.
        applicationContext.setFragmentTag("authorization code");
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.authorization_code));
        }

        accountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
        appAccountID = ((MainActivity) getActivity()).getAppAccountID();
        parent = accountSQLiteHandler.getParentbyAppAccountID(appAccountID);
        // At this point authCode is still null and authCodeStatus is 0, because both are first
        // read in onCreateView. The dialog therefore always opens with the invalid-code message.
        authCodeDialog = AuthorizationDialogFragment.newInstance(appAccountID, authCode, authCodeStatus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_authorization, container, false);

        authCodeTextView = (TextView) fragmentView.findViewById(R.id.authcode_textview);
        authCodeButton = (Button) fragmentView.findViewById(R.id.auth_code_button);

        authCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same dialog instance is shown on every click.
                authCodeDialog.show(getActivity().getSupportFragmentManager(), null);
            }
        });

        // These are read here rather than in onCreate, so a detach/attach reruns this and shows
        // what was just saved.
        authCode = MyApplication.getAuthorizationCode(applicationContext, parent.getUserID(), parent.getSchoolCode());
        authCodeStatus = MyApplication.getAuthorizationCodeStatus(applicationContext, parent.getUserID(), parent.getSchoolCode());

        // There are three states: no code yet, a stored code marked invalid (0), or a submitted
        // code, which disables the button.
        if (authCode.equals("")) {
            authCodeTextView.setText("-----");
            authCodeButton.setEnabled(true);
            authCodeButton.setText(getString(R.string.authorization_code_submit));
        } else {
            if (authCodeStatus == 0) {
                authCodeTextView.setText(getActivity().getString(R.string.authorization_code_invalid));
                authCodeButton.setEnabled(true);
                authCodeButton.setText(getString(R.string.authorization_code_submit));
            } else {
                authCodeTextView.setText(authCode);
                authCodeButton.setEnabled(false);
                authCodeButton.setBackgroundColor(getResources().getColor(R.color.shadow_color));
                authCodeButton.setText(getString(R.string.authorization_code_submitted));
            }
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void authCodeDialogDoPositiveClick() {
        // The typed text is sent as is, even when it is empty.
        String authCode = authCodeDialog.getAuthCodeEditText().getText().toString();

        AuthorizationConnectionHandler authorizationConnectionHandler = new AuthorizationConnectionHandler(applicationContext, appAccountID);
        authorizationConnectionHandler.setAuthorizationProgressListener(this);
        authorizationConnectionHandler.submitAuthorizationCode(authCode);
    }

    @Override
    public void onValidateSuccess() {
        GlobalFunction.showLog("i", "onValidateSuccess", "onValidateSuccess");

        // Detaching and attaching in one transaction rebuilds the view, so onCreateView re-reads
        // the saved code and status.
        FragmentTransaction fragTransaction = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        fragTransaction.detach(this);
        fragTransaction.attach(this);
        fragTransaction.commit();
    }

    /**
     * Nothing is needed here, because the handler already shows a failure toast.
     */
    @Override
    public void onValidateFail() {

    }
}
