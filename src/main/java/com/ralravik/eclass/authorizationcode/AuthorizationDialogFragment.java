/*
 * Shows a dialog that asks for an authorization code and hands the typed code back on confirm.
 * newInstance packs the account id, code and status into arguments, onCreate unpacks them, and
 * onCreateDialog picks the message by status. On confirm it calls the positive-click callback,
 * then the optional listener with the typed text, then whichever of three host fragments matches
 * the application's current fragment tag. AuthorizationFragment, for one, then reads the text back
 * through getAuthCodeEditText.
 */
package com.ralravik.eclass.authorizationcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.enotice.ENoticeFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.leave.LeaveFragment;
import com.ralravik.eclass.main.MainActivity;

import app.authcode.AuthCodeListener;

public class AuthorizationDialogFragment extends DialogFragment {
    private static final String APP_ACCOUNTID = "appAccountID";
    private static final String AUTHCODE = "authCode";
    private static final String AUTHCODESTATUS = "authCodeStatus";

    private OnPositiveClickListener onPositiveClickListener;
    /** Set by the newer screens (ENoticeViewPagerFragment, ApplyLeaveFragment2); gets the typed code. */
    public AuthCodeListener listener;
    private MyApplication applicationContext;

    private TextView messageTextView;
    private EditText authCodeEditText;

    private int appAccountID;
    private int authCodeStatus;         // 1:valid / 0: invalid
    private String authCode;

    /**
     * Values go in the arguments bundle rather than in fields, so they survive the system
     * recreating the fragment.
     */
    public static AuthorizationDialogFragment newInstance(int appAccountID, String authCode, int authCodeStatus) {
        AuthorizationDialogFragment fragment = new AuthorizationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(APP_ACCOUNTID, appAccountID);
        args.putString(AUTHCODE, authCode);
        args.putInt(AUTHCODESTATUS, authCodeStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this empty public constructor to recreate the fragment; use newInstance
     * to supply arguments.
     */
    public AuthorizationDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationContext = (MyApplication) getActivity().getApplicationContext();
        appAccountID = getArguments().getInt(APP_ACCOUNTID, 0);
        // A missing status reads as 0, which selects the invalid-code message; a null code becomes
        // an empty string.
        authCodeStatus = getArguments().getInt(AUTHCODESTATUS, 0);
        authCode = getArguments().getString(AUTHCODE);
        if (authCode == null) {
            authCode = "";
        }
        // This no-op default lets the confirm handler call it without a null check.
        onPositiveClickListener = new OnPositiveClickListener() {
            @Override
            public void onPositiveClick() {
            }
        };
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated with a null parent because AlertDialog supplies the container
        // once setView is called.
        View view = inflater.inflate(R.layout.dialog_with_edittext, null);

        messageTextView = (TextView) view.findViewById(R.id.dialog_message);
        authCodeEditText = (EditText) view.findViewById(R.id.text_field);

        if (authCodeStatus == 0) {
            messageTextView.setText(R.string.authorization_dialog_invalid_message);
        } else {
            messageTextView.setText(R.string.authorization_dialog_message);
        }

        authCodeEditText.setHint(R.string.authorization_code);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onPositiveClickListener.onPositiveClick();
                if (listener != null) {
                    listener.onAuthCodeSubmit(authCodeEditText.getText().toString());
                }
                // Each branch below needs the host to be MainActivity and the matching fragment to
                // be present under that exact tag.
                MainActivity mainActivity = (MainActivity) getActivity();

                // Each screen stores its own tag in MyApplication; AuthorizationFragment sets
                // "authorization code", and the three strings differ, so at most one branch runs.
                if (applicationContext.getFragmentTag().equals("authorization code")) {
                    AuthorizationFragment authorizationFragment = (AuthorizationFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("AuthorizationFragment");
                    authorizationFragment.authCodeDialogDoPositiveClick();
                }

                if (applicationContext.getFragmentTag().equals("enotice")) {
                    ENoticeFragment eNoticeFragment = (ENoticeFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("enotice");
                    eNoticeFragment.authCodeDialogDoPositiveClick();
                }

                if (applicationContext.getFragmentTag().equals("apply leave")) {
                    LeaveFragment leaveFragment = (LeaveFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("apply leave");
                    leaveFragment.authCodeDialogDoPositiveClick();
                }
            }
        });
        // Later only closes the dialog, since AlertDialog buttons dismiss it after their listener
        // runs, and nothing is submitted.
        builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }

    /**
     * Hosts read the typed code through this after confirm; it stays null until onCreateDialog has
     * run.
     */
    public EditText getAuthCodeEditText() {
        return authCodeEditText;
    }

    public void setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
    }

    public interface OnPositiveClickListener {
        public void onPositiveClick();
    }
}
