/*
 * Shows the state of the parent's authorization code and lets the parent submit a new one.
 * onCreateView reads the saved code and status and picks one of three displays. The button opens
 * AuthorizationDialogFragment, whose confirm reaches authCodeDialogDoPositiveClick through the
 * "authorization code" fragment tag set in onCreate. That method sends the typed code through an
 * AuthorizationConnectionHandler with this fragment as its listener, and a success rebuilds the
 * view so it shows the stored result.
 */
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
import app.core.EClassDatabase;
import app.model.LocalizedOption;
import com.ralravik.eclass.main.MainActivity;

public class AuthorizationFragment extends Fragment implements AuthorizationConnectionHandler.AuthorizationProgressListener {
    private EClassDatabase accountDatabase;
    private LocalizedOption parent;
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
        // The dialog's confirm handler matches this exact string to route back to this fragment.
        applicationContext.setFragmentTag("authorization code");
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.authorization_code));
        }

        accountDatabase = new EClassDatabase(applicationContext);
        // The host must be MainActivity, which supplies the account whose parent is loaded next.
        appAccountID = ((MainActivity) getActivity()).getAppAccountID();
        parent = accountDatabase.getParentByAccount(appAccountID);
        // At this point authCode is still null and authCodeStatus is 0, because both are first
        // read in onCreateView. The dialog is therefore built again on each click.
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
                // A dialog is built from the current code and status on every click.
                authCodeDialog = AuthorizationDialogFragment.newInstance(appAccountID, authCode, authCodeStatus);
                authCodeDialog.show(getActivity().getSupportFragmentManager(), "authorization code dialog");
            }
        });

        // Both values come from MyApplication helpers keyed by this parent's id and school code;
        // the code must be non-null, because equals is called on it next.
        authCode = MyApplication.getAuthorizationCode(applicationContext, parent.id, parent.schoolCode);
        authCodeStatus = MyApplication.getAuthorizationCodeStatus(applicationContext, parent.id, parent.schoolCode);

        // There are three states: no code shows dashes and an enabled submit button, a code with
        // status 0 shows the invalid text and can be submitted again, and any other status shows
        // the code and disables the button.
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
        // It prefers the dialog the manager holds under the same tag used in show, because the
        // field may point to an instance that was never shown; the field is only the fallback.
        AuthorizationDialogFragment shownDialog = (AuthorizationDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("authorization code dialog");
        if (shownDialog != null) {
            authCodeDialog = shownDialog;
        }
        String authCode = authCodeDialog.getAuthCodeEditText().getText().toString();

        AuthorizationConnectionHandler authorizationConnectionHandler = new AuthorizationConnectionHandler(applicationContext, appAccountID);
        // The listener is set before submitting, because the handler's default listener does
        // nothing and results come back only through it.
        authorizationConnectionHandler.setAuthorizationProgressListener(this);
        authorizationConnectionHandler.submitAuthorizationCode(authCode);
    }

    @Override
    public void onValidateSuccess() {
        GlobalFunction.showLog("i", "onValidateSuccess", "onValidateSuccess");

        // Detaching and then attaching rebuilds the view, so onCreateView re-reads the saved code
        // and status. They go in two transactions: androidx fragments fold a detach and attach of
        // one transaction into nothing.
        androidx.fragment.app.FragmentManager fragmentManager = ((MainActivity) getActivity()).getSupportFragmentManager();
        // commitNow runs each transaction at once, so the view is rebuilt before this callback
        // returns.
        fragmentManager.beginTransaction().detach(this).commitNow();
        fragmentManager.beginTransaction().attach(this).commitNow();
    }

    /**
     * Nothing happens here: the connection handler has already shown the failure toast, and the
     * screen keeps its previous state.
     */
    @Override
    public void onValidateFail() {

    }
}
