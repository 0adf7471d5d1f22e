/*
 * Keeps one WebSocket connection per app user for group messaging and relays its events to a
 * single WebSocketListener. getInstance returns the shared instance, disconnecting and replacing
 * it when a different user ID is passed. The constructor takes the server address from a stored
 * per-user setting. It also wires up a GroupMessageConnectionHandler that parses incoming text
 * frames and reports the results back through this class. On connect the isConnected flag is
 * raised and a request listing each group's latest stored message ID is sent; outgoing sends are
 * refused while the flag is down.
 */
package com.ralravik.eclass.groupmessage;

import android.os.AsyncTask;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.GroupMessageSQLiteHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import com.ralravik.eclass.utils.GroupMessage;
import com.ralravik.eclass.utils.GroupMessageUserInfo;
import com.ralravik.eclass.utils.MessageGroup;
import com.ralravik.websocketlibrary.WebSocketClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageSocket implements
		WebSocketClient.Listener,
		GroupMessageConnectionHandler.OnReceiveMessageListener,
		GroupMessageConnectionHandler.UpdateGroupInfoListener {

	public interface WebSocketListener {
		void onConnect();

		void onDisconnect(int code, String reason);

		void onError(Exception error);

		void onReceiveMessage(Boolean isSuccess);

		void onReceiveOldGroupMessageData(Boolean isSuccess);
	}

	public static final String TAG = "GroupMessageSocket";

	private WebSocketClient mWebSocketClient;
	private GroupMessageSQLiteHandler mGroupMessageSQLiteHandler;
	private JsonWriterHandler mJsonWriterHandler;
	private GroupMessageConnectionHandler mGroupMessageConnectionHandler;
	private GroupMessageUserInfo mUserInfo;
	private WebSocketListener mWebSocketListener;
	/**
	 * Raised only in onConnect and lowered in onDisconnect and onError; send checks it before
	 * writing.
	 */
	private boolean isConnected;

	/**
	 * Shared instance, tied to the appUserInfoID of the user it was built for.
	 */
	private static GroupMessageSocket mInstance = null;

	/**
	 * An empty header list, so the client is created with no extra headers.
	 */
	List<BasicNameValuePair> extraHeaders = Arrays.asList();

	public static synchronized GroupMessageSocket getInstance(MyApplication applicationContext, GroupMessageUserInfo userInfo) {

		// A new instance is built on first use or when the user ID differs; the old one is
		// disconnected first so its socket does not stay open alongside the new one.
		if (mInstance == null ||
				mInstance.mUserInfo.getAppUserInfoID() != userInfo.getAppUserInfoID()) {
			if (mInstance != null) {
				mInstance.disconnect();
			}
			mInstance = new GroupMessageSocket(applicationContext, userInfo);
		}

		return mInstance;
	}

	private GroupMessageSocket(MyApplication applicationContext, GroupMessageUserInfo userInfo) {
		mUserInfo = userInfo;
		String urlString =
				GlobalFunction.getUserCustFlagValueFromSharedPreference(
						applicationContext,
						"groupMessageWsPath", mUserInfo.getSchoolCode(),
						mUserInfo.getIntranetUserID());

		// An empty stored value falls back to a fixed default server address.
		if (urlString.equals("")) {
			urlString = "ws://chat-server.example:8080";
			GlobalFunction.showLog("i", "GroupMessageSocket", "Web Socket Url (use default): " + urlString);
		}

		GlobalFunction.showLog("i", "GroupMessageSocket", "Web Socket Url: " + urlString);

		// This object is the client's listener, so socket events arrive in onConnect, onMessage,
		// onDisconnect and onError below.
		mWebSocketClient = new WebSocketClient(URI.create(urlString), this, extraHeaders);
		mGroupMessageSQLiteHandler = new GroupMessageSQLiteHandler(applicationContext);
		mJsonWriterHandler = new JsonWriterHandler();

		mGroupMessageConnectionHandler = new GroupMessageConnectionHandler(mUserInfo, applicationContext);
		// Parsing results come back through onUpdateGroupInfoSuccess/Fail and
		// onReceiveMessageSuccess/Fail in this class.
		mGroupMessageConnectionHandler.setUpdateGroupInfoListener(this);
		mGroupMessageConnectionHandler.setOnReceiveMessageListener(this);

		// Listener set to empty. Prevent null exception
		mWebSocketListener = new WebSocketListener() {

			@Override
			public void onError(Exception error) {}

			@Override
			public void onDisconnect(int code, String reason) {}

			@Override
			public void onConnect() {}

			@Override
			public void onReceiveMessage(Boolean isSuccess) {}

			@Override
			public void onReceiveOldGroupMessageData(Boolean isSuccess) {}
		};

		isConnected = false;

	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * isConnected turns true only later, when the client calls onConnect.
	 */
	public void connect() {
		mWebSocketClient.connect();
	}

	public void disconnect() {
		mWebSocketClient.disconnect();
	}

	/**
	 * Disconnects and then connects the same client object; isConnected is updated by the
	 * callbacks, not here.
	 */
	public void reconnect() {
		disconnect();
		connect();
	}

	public void reconnectAfterInterval(int second) {
		// Sleeps on a background thread, then reconnects in onPostExecute; for example, 5 gives a
		// 5000 ms wait. The product is formed in int before widening to long, so values above
		// 2147483 seconds overflow. An interrupted sleep is logged, and the reconnect then runs
		// early.
		new AsyncTask<Integer, Void, Void>() {
			@Override
			protected Void doInBackground(Integer... params) {
				int second = params[0];
				long l = second * 1000;
				try {
					Thread.sleep(l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				GroupMessageSocket.this.reconnect();
			}
		}.execute(second);
	}

	/**
	 * Nothing is queued: while disconnected, the message is dropped and false is returned.
	 */
	public boolean send(String message) {
		if (isConnected()) {
			mWebSocketClient.send(message);
			return true;
		}
		return false;
	}

	public void sendInitMessage() {

		// Groups stored locally for this user's school code and app user ID.
		ArrayList<MessageGroup> ownedGroups =
				mGroupMessageSQLiteHandler.getAllMessageGroups(mUserInfo.getSchoolCode(), mUserInfo.getAppUserInfoID());

		JSONObject groupLastMessageIdsJsonObject = new JSONObject();

		for (MessageGroup messageGroup : ownedGroups) {
			GroupMessage lastMessage = mGroupMessageSQLiteHandler.getLatestGroupMessage(messageGroup.getAppMessageGroupID());
			// A group with no stored message reports 0.
			int lastMessageId = 0;
			if (lastMessage != null) {
				lastMessageId = lastMessage.getMessageID();
			}

			try {
				// Entries are keyed by the group's GroupID as a string; for example, group 12
				// whose newest stored message is 345 adds "12": 345.
				groupLastMessageIdsJsonObject.put(String.valueOf(messageGroup.getGroupID()), lastMessageId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject data =
				mJsonWriterHandler.buildGetGroupListRequest(mUserInfo, groupLastMessageIdsJsonObject);

		String message = data.toString();

		GlobalFunction.showLog("i", "GroupMessageSocket", "sendInitMessage()");
		GlobalFunction.showLog("i", "GroupMessageSocket", message);

		send(message);
	}

	public void sendEnterChatroomMessage(MessageGroup group) {
		JSONObject data = mJsonWriterHandler.buildEnterChatroomRequest(group);
		String message = data.toString();

		send(message);
	}

	public void sendLeaveChatroomMessage(MessageGroup group) {
		JSONObject data = mJsonWriterHandler.buildLeaveChatroomRequest(group);
		String message = data.toString();

		send(message);
	}

	/**
	 * Callers can tell from the result whether the request was written. A fresh JsonWriterHandler
	 * is used here rather than the shared field.
	 */
	public boolean sendGroupMessageWithAttachment(
			int lastMessageID, MessageGroup messageGroup,
			GroupMessage message, String dataString, String dataExt) {

		// Put in JSON data
		JSONObject request =
				(new JsonWriterHandler()).buildSendGroupMessageWithAttachmentRequest(
						mUserInfo, messageGroup, message, lastMessageID, dataString, dataExt);
		String messageString = request.toString();

		return send(messageString);
	}

	@Override
	public void onConnect() {
		GlobalFunction.showLog("i", TAG, "web socket connected");
		// The flag must be raised before sendInitMessage, since send refuses to write while it is
		// false.
		isConnected = true;

		sendInitMessage();

		if (mWebSocketListener != null) {
			mWebSocketListener.onConnect();
		}

	}

	@Override
	public void onMessage(String message) {
		GlobalFunction.showLog("i", TAG, String.format("Got string message! %s", message));
		// All parsing is left to the connection handler, and its outcome returns through the
		// listener callbacks below; the returned method name is only logged.
		String requestMethod = mGroupMessageConnectionHandler.parseIncomeData(message);
		GlobalFunction.showLog("i", TAG, "requestMethod: " + requestMethod);
	}

	@Override
	public void onMessage(byte[] data) {
		// toString on a byte array prints its type and identity hash, not its contents; binary
		// frames are otherwise ignored.
		GlobalFunction.showLog("i", TAG, String.format("Got binary message! %s", data.toString()));
	}

	@Override
	public void onDisconnect(int code, String reason) {
		GlobalFunction.showLog("i", TAG, String.format("Disconnected! Code: %d Reason: %s", code, reason));

		isConnected = false;

		if (mWebSocketListener != null) {
			mWebSocketListener.onDisconnect(code, reason);
		}

	}

	@Override
	public void onError(Exception error) {
		GlobalFunction.showLog("i", TAG, String.format("Error: %s", error.toString()));

		// Sends are refused after an error, just as after a disconnect, until onConnect runs
		// again.
		isConnected = false;
		if (mWebSocketListener != null) {
			mWebSocketListener.onError(error);
		}

	}

	public void setWebSocketListener(WebSocketListener webSocketListener) {
		// Replacement happens only while a listener is set. The constructor's no-op listener means
		// the first call always replaces it, but once null is stored, later calls leave it null.
		if (mWebSocketListener != null) {
			mWebSocketListener = webSocketListener;
		}
	}

	@Override
	public void onReceiveMessageSuccess() {
		GlobalFunction.showLog("i", TAG, "onReceiveMessageSuccess");
		if (mWebSocketListener != null) {
			mWebSocketListener.onReceiveMessage(true);
		}
	}

	@Override
	public void onReceiveMessageFail() {
		GlobalFunction.showLog("i", TAG, "onReceiveMessageFail");
		if (mWebSocketListener != null) {
			mWebSocketListener.onReceiveMessage(false);
		}
	}

	/**
	 * Group info updates are passed on to the listener as old-message data results.
	 */
	@Override
	public void onUpdateGroupInfoSuccess() {
		if (mWebSocketListener != null) {
			mWebSocketListener.onReceiveOldGroupMessageData(true);
		}
	}

	@Override
	public void onUpdateGroupInfoFail() {
		if (mWebSocketListener != null) {
			mWebSocketListener.onReceiveOldGroupMessageData(false);
		}
	}
}
