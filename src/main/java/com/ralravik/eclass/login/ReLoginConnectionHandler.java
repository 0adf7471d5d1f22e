/*
 * Turns the status code from a login attempt into a listener callback by overriding activityJump
 * from LoginAccount. Status 1 reports success and status 6 reports failure without touching
 * storage. Statuses 2, 3, 4 and 7 first save that status for the account through LoginActivity's
 * static SQLite handler, then report failure.
 */
package com.ralravik.eclass.login;

import android.content.Context;

import com.ralravik.eclass.includes.MyApplication;

public class ReLoginConnectionHandler extends LoginAccount {
	
	public interface LoginProgressListener {
		public void onLoginSuccess(int appAccountID, int accountStatus);
		public void onLoginFail(int appAccountID, int accountStatus);
	}
	
	/**
	 * Starts as a listener that does nothing, so activityJump can call it before
	 * setLoginProgressListener is ever used.
	 */
	private LoginProgressListener loginProgressListener = new LoginProgressListener() {
			@Override
			public void onLoginSuccess(int appAccountID, int accountStatus) {}
			@Override
			public void onLoginFail(int appAccountID, int accountStatus) {}
	};

	public ReLoginConnectionHandler(Context loginActivityContext, MyApplication applicationContext) {
		super(loginActivityContext, applicationContext);
	}
	
	public void setLoginProgressListener(LoginProgressListener loginProgressListener) {
		this.loginProgressListener = loginProgressListener;
	}
	
	@Override
	public void activityJump(Context loginActivityContext, int inputAccountId, int status) {
		// A status not listed here, such as 5, gives no callback and changes nothing.
		switch (status) {
		case 1:	//go to my child
			loginProgressListener.onLoginSuccess(inputAccountId, status);
			break;
		case 6:	//password changed
			loginProgressListener.onLoginFail(inputAccountId, status);
			break;			
		case 2:	//parent has no active student
			// The saved status is the same value as the case, so the stored account keeps the
			// reason the login failed.
			LoginActivity.myAccountSQLiteHandler.updateAccountStatusByID(inputAccountId, 2);
			loginProgressListener.onLoginFail(inputAccountId, status);
			break;
		case 3:	//account is suspended, please contact the school admin
			LoginActivity.myAccountSQLiteHandler.updateAccountStatusByID(inputAccountId, 3);
			loginProgressListener.onLoginFail(inputAccountId, status);
			break;			
		case 7:
			LoginActivity.myAccountSQLiteHandler.updateAccountStatusByID(inputAccountId, 7);
			loginProgressListener.onLoginFail(inputAccountId, status);
			break;
		case 4:	//app license has expired, please contact the school admin
			LoginActivity.myAccountSQLiteHandler.updateAccountStatusByID(inputAccountId, 4);
			loginProgressListener.onLoginFail(inputAccountId, status);
			break;
		}
	}

}
