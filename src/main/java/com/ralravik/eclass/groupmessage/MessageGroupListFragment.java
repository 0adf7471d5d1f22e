/*
 * Lists the message groups of the parent account shown in the activity and keeps that list current
 * through a shared group-message websocket. onCreate resolves the account to a parent and then to
 * the group user info, and builds the adapter over the messageGroups list. Each onResume reloads
 * the groups from SQLite on a background task, gets the socket instance, registers this fragment
 * as its listener and reconnects if the socket is closed. Socket callbacks reload the list, toggle
 * a "connecting" snackbar and schedule reconnects. Tapping a row replaces the main container with
 * a MessagingFragment for that group.
 */
package com.ralravik.eclass.groupmessage;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.GroupMessageSQLiteHandler;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.GroupMessageUserInfo;
import com.ralravik.eclass.utils.MessageGroup;
import com.ralravik.eclass.utils.Parent;

import java.util.ArrayList;

public class MessageGroupListFragment extends Fragment implements AdapterView.OnItemClickListener,
		GroupMessageSocket.WebSocketListener {
	public static final String TAG = "MessageGroupListFragment";
	/**
	 * Value passed to reconnectAfterInterval after each disconnect or error.
	 */
	public static final int RECONNECT_INTERVAL = 5;

	private MyApplication applicationContext;
	private GroupMessageSQLiteHandler groupMessageSQLiteHandler;
	private AccountSQLiteHandler accountSQLiteHandler;
	private GroupMessageUserInfo userInfo;
	/**
	 * The adapter holds this same list instance. Refreshes clear and refill it in place rather
	 * than replacing it, so the adapter sees the new content after notifyDataSetChanged.
	 */
	private ArrayList<MessageGroup> messageGroups;
	private MessageGroupAdapter adapter;
	private GroupMessageSocket mGroupMessageSocket;
	private ProgressBar progressBar;
	private Snackbar snackbar;
	private CoordinatorLayout containerLayout;

	private View fragmentView;
	private String connectionErrorString;
	/**
	 * Stays 0 when there are no arguments or the key is absent.
	 */
	private int targetMessageGroupID = 0;
	/**
	 * Tracks the snackbar state so show and dismiss are only called when that state actually
	 * changes.
	 */
	private boolean isSnackbarShowing;
	/**
	 * Set in onDestroy. onConnect, onDisconnect and onError check it and do nothing once it is
	 * set, because socket callbacks can still arrive after the fragment is destroyed.
	 */
	private boolean isFragmentDestroyed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalFunction.showLog("i", TAG, "onCreate");

		messageGroups = new ArrayList<>();
		groupMessageSQLiteHandler = new GroupMessageSQLiteHandler(getActivity());
		accountSQLiteHandler = new AccountSQLiteHandler(getActivity());
		applicationContext = (MyApplication) getActivity().getApplicationContext();

		Bundle bundle = getArguments();
		if (bundle != null)
			targetMessageGroupID = bundle.getInt("TargetMessageGroupID", 0);

		// The host activity must be MainActivity; the cast fails otherwise.
		int appAccountID = ((MainActivity) getActivity()).getAppAccountID();
		Parent parent = accountSQLiteHandler.getParentbyAppAccountID(appAccountID);
		// This user info drives the adapter, the group query, the socket instance and the IDs
		// passed on navigation.
		userInfo = groupMessageSQLiteHandler.getUserInfoByAppParentID(parent.getAppParentID());

		adapter = new MessageGroupAdapter(userInfo, messageGroups);

		isFragmentDestroyed = false;
		// The text is resolved once here and later used for the snackbar.
		connectionErrorString = getActivity().getString(R.string.connecting);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GlobalFunction.showLog("i", TAG, "onCreateView");
		fragmentView = inflater.inflate(R.layout.fragment_group_message_list, container, false);

		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GlobalFunction.showLog("i", TAG, "onViewCreated");

		containerLayout = (CoordinatorLayout) view.findViewById(R.id.group_message_list_container_layout);
		ListView mListView = (ListView) view.findViewById(R.id.message_listview);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress_bar);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		// The snackbar is built once per view with an indefinite duration, so it stays up until
		// hideErrorSnackbar dismisses it.
		snackbar = Snackbar.make(containerLayout, connectionErrorString, Snackbar.LENGTH_INDEFINITE)
				.setAction("Action", null);
		TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		snackbarTextView.setTextColor(Color.WHITE);
		// This is reset because a fresh snackbar has just been created and is not yet shown.
		isSnackbarShowing = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalFunction.showLog("i", TAG, "onResume");
		applicationContext.setFragmentTag("group message");

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			((MainActivity) getActivity()).setCustomActionBarTitle(getString(R.string.group_message));
		}

		// Display all message groups
		updateMessageGroupsInListView(false);

		// Create a new / reference to an existing WebSocket connection
		mGroupMessageSocket = GroupMessageSocket.getInstance(applicationContext, userInfo);
		// The listener is re-registered on every resume, so this fragment receives the socket
		// callbacks from then on.
		mGroupMessageSocket.setWebSocketListener(this);

		// Reconnect if socket is closed
		if (!mGroupMessageSocket.isConnected())
			mGroupMessageSocket.reconnect();
	}

	@Override
	public void onPause() {
		super.onPause();
		GlobalFunction.showLog("i", TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		GlobalFunction.showLog("i", TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		GlobalFunction.showLog("i", TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GlobalFunction.showLog("i", TAG, "onDestroy");

		isFragmentDestroyed = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		GlobalFunction.showLog("i", TAG, "onDetach");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes messageGroups directly, which works because the adapter displays
		// that same list.
		MessageGroup selectedGroup = messageGroups.get(position);
		goToGroup(selectedGroup);
	}

	private void goToGroup(MessageGroup messageGroup) {
		// Change fragment (from list to message display)
		Fragment messagingFragment = new MessagingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("AppUserInfoID", userInfo.getAppUserInfoID());
		bundle.putInt("AppMessageGroupID", messageGroup.getAppMessageGroupID());
		messagingFragment.setArguments(bundle);

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.replace(R.id.fl_main_container, messagingFragment, "group message messaging view");
		fragmentTransaction.commit();
	}

	/**
	 * hideLoading is false on resume, which leaves the progress bar unchanged. Socket events pass
	 * true, which hides the bar after the reload.
	 */
	private void updateMessageGroupsInListView(final boolean hideLoading) {
		// Populate list from SQLite data
		new AsyncTask<Void, Void, ArrayList<MessageGroup>>() {
			protected void onPreExecute() {
			}

			protected ArrayList<MessageGroup> doInBackground(final Void... unused) {
				// This runs off the main thread and reads the groups for the user's school code
				// and user info ID.
				final ArrayList<MessageGroup> allMessageGroups = groupMessageSQLiteHandler.getAllMessageGroups(userInfo.getSchoolCode(), userInfo.getAppUserInfoID());

				return allMessageGroups;
			}

			protected void onPostExecute(ArrayList<MessageGroup> allMessageGroups) {
				super.onPostExecute(allMessageGroups);

				// onPostExecute runs on the main thread, so the list is changed and the adapter
				// notified on the same thread that draws the list.
				messageGroups.clear();
				messageGroups.addAll(allMessageGroups);

				if (hideLoading)
					progressBar.setVisibility(View.GONE);

				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/* WebSocket Listener Interface */
	@Override
	public void onConnect() {
		GlobalFunction.showLog("i", TAG, "onConnect");
		if (isFragmentDestroyed)
			return;
		// The view changes are posted with runOnUiThread so they always run on the main thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // The bar stays visible after connecting until a later socket event reloads the
                // list with hideLoading true. For example, onConnect shows it, then
                // onReceiveOldGroupMessageData hides it.
                progressBar.setVisibility(View.VISIBLE);
				hideErrorSnackbar();
			}
		});
	}

	@Override
	public void onDisconnect(int code, String reason) {
		GlobalFunction.showLog("i", TAG, "onDisconnect");
		if (!isFragmentDestroyed) {
			// The list is reloaded from local data first, which also hides the progress bar,
			// before a reconnect is scheduled.
			updateMessageGroupsInListView(true);

			GlobalFunction.showLog("i", TAG, "here 1");
			mGroupMessageSocket.reconnectAfterInterval(RECONNECT_INTERVAL);
		}
	}

	@Override
	public void onError(Exception error) {
		GlobalFunction.showLog("i", TAG, "onError: " + error.getLocalizedMessage());
		if (!isFragmentDestroyed) {
			// The same steps as a disconnect, plus the "connecting" snackbar and sending the error
			// text to the server.
			updateMessageGroupsInListView(true);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayErrorSnackbar();
				}
			});

			GroupMessageConnectionHandler groupMessageConnectionHandler = new GroupMessageConnectionHandler(userInfo, applicationContext);
			groupMessageConnectionHandler.sendErrorLogToServer(error.toString());

			GlobalFunction.showLog("i", TAG, "here 2");
			mGroupMessageSocket.reconnectAfterInterval(RECONNECT_INTERVAL);
		}
	}

	@Override
	public void onReceiveMessage(Boolean success) {
		updateMessageGroupsInListView(true);
	}

	@Override
	public void onReceiveOldGroupMessageData(Boolean success) {
		updateMessageGroupsInListView(true);
	}

	private void displayErrorSnackbar() {
		// Shows the snackbar only if it is not already showing, so repeated errors do not call
		// show again.
		if (!isSnackbarShowing) {
			snackbar.show();
			isSnackbarShowing = true;
		}
	}

	private void hideErrorSnackbar() {
		// Dismisses the snackbar only if it is showing; onConnect calls this on every connection.
		if (isSnackbarShowing) {
			snackbar.dismiss();
			isSnackbarShowing = false;
		}
	}

}
