/*
 * Shows one message group's chat. It loads the newest stored messages from the local SQLite
 * handler in a background task, pages older ones in when the list reaches the top, and appends new
 * ones when the shared group-message socket reports a received message. Text, photo and voice
 * messages are composed in the chat box and sent through that socket; on success the box and any
 * pending image are cleared. Image and audio files missing on disk are requested from the
 * connection handler, whose success callback makes every row re-read its attachment path. Socket
 * connect, error and disconnect callbacks drive reconnection, an error snackbar and whether
 * sending is enabled, while listItems is the one list every path mutates.
 */
package com.ralravik.eclass.groupmessage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravik.chatboxview.ChatBoxView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.audio.AudioRecordHelper;
import com.ralravik.eclass.includes.audio.SharedMediaPlayer;
import com.ralravik.eclass.includes.database.GroupMessageSQLiteHandler;
import com.ralravik.eclass.includes.image.ImageHandler;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.GroupMember;
import com.ralravik.eclass.utils.GroupMessage;
import com.ralravik.eclass.utils.GroupMessageUserInfo;
import com.ralravik.eclass.utils.MessageGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements both the attachment-download listener and the socket listener, so it gets callbacks
 * from the connection handler and from the socket instance.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MessagingFragment extends Fragment implements GroupMessageConnectionHandler.GetAttachmentsListener,
        GroupMessageSocket.WebSocketListener {

    public static final String TAG = "MessagingFragment";

    // Related Preference
    public static final String GROUPMESSAGE_CURRENT_SCHOOL_AND_GROUP = "group message current school and group"; // format: {schoolCode}_{groupId}

    /**
     * INSTANCE VARIABLES
     */
    private static final int numberOfMessagesDisplayed = 20;
    /**
     * Delay value handed to the socket's reconnectAfterInterval on each disconnect and on each
     * error while the fragment is not destroyed.
     */
    public static final int RECONNECT_INTERVAL = 5;
    /**
     * Counts onError calls since onCreate and is reset nowhere else, so from the second error in
     * the fragment's life every error shows the snackbar and disables sending.
     */
    private int numberOfConnectionError;

    private ListView listView;
    private ChatBoxView chatBoxView;
    private TextView chatBoxTextView;
    private View fragmentView;
    private ProgressBar progressBar;
    private TextView incomingMessageTextView;
    private MyApplication applicationContext;
    private MessagingAdapter adapter;
    /**
     * Backing list for the adapter. Older pages are inserted at index 0 and new messages appended,
     * so index 0 is the paging anchor and the last entry gives the newest messageID for sends and
     * receives.
     */
    private ArrayList<MessagingAdapter.ListItem> listItems;
    private GroupMessageSQLiteHandler groupMessageSQLiteHandler;
    private GroupMessageUserInfo userInfo;
    private GroupMessageSocket mGroupMessageSocket;
    private MessageGroup messageGroup;
    private GroupMessageConnectionHandler groupMessageConnectionHandler;
    /**
     * Set once a page-up query returns nothing; from then on reaching the top no longer queries
     * the database.
     */
    private boolean noMorePreviousMessages;
    /**
     * True while the initial-load task runs; it stops the scroll listener from paging and stops
     * onConnect from enabling the send button before the list is filled.
     */
    private boolean isGettingInitMessages;
    /**
     * Path returned by startRecording; a null value means recording never started, which both the
     * send and cancel paths check.
     */
    private String mAudioFilePath;
    private AudioRecordHelper mAudioRecordHelper;
    /**
     * Set in onPause and cleared in onResume; a recording that finishes while it is set is
     * discarded instead of sent.
     */
    private boolean isFragmentPaused;
    private String connectionErrorString;
    /**
     * Guards show and dismiss so repeated errors or connects don't re-show or re-dismiss the
     * single snackbar instance.
     */
    private boolean isSnackbarShowing;
    private Snackbar snackbar;
    private CoordinatorLayout containerLayout;
    /**
     * Once onDestroy sets it, socket disconnects and errors stop scheduling reconnection, logging
     * errors to the server and showing the snackbar.
     */
    private boolean isFragmentDestroyed;

    /* For attachment */
    private RelativeLayout attachmentContainerLayout;
    /**
     * Its AppGroupMemberID is stamped as the sender on every outgoing message built here.
     */
    private GroupMember groupMember; // current user's membership in the group
    private ImageHandler mImageHandler;
    /**
     * Request codes matched in onActivityResult to tell the camera result from the gallery pick.
     */
    static final int REQUEST_TAKE_PHOTO = 0;
    static final int REQUEST_PICK_IMAGE = 1;
    /**
     * True while an image preview is attached; it lets an empty text be sent and keeps the chat
     * box on button type 2.
     */
    private Boolean hasAttachment = false;
    /**
     * Decoded image waiting to be sent; it is encoded to a string only at send time and cleared by
     * removeAttachment.
     */
    private Bitmap tempBitmap;
    /**
     * Extension including its dot, cut from the image path, e.g. "/a/IMG_1.jpg" gives ".jpg".
     */
    private String attachmentExtension;


    /**
     * LIFECYCLE METHODS
     */

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalFunction.showLog("i", TAG, "onCreate");
        isGettingInitMessages = false;
        // The application context is used for the database handler, toasts, vibration and
        // preferences throughout, not the activity.
        applicationContext = (MyApplication) getActivity().getApplicationContext();
        groupMessageSQLiteHandler = new GroupMessageSQLiteHandler(applicationContext);
        mImageHandler = new ImageHandler();

        Bundle bundle = getArguments();
        // Both IDs come from the fragment arguments; a missing key makes getInt return 0 and the
        // lookups below run with that value.
        int appUserInfoID = bundle.getInt("AppUserInfoID");
        int appMessageGroupID = bundle.getInt("AppMessageGroupID");
        // The user, membership and group records are loaded once here and reused by every send,
        // query and socket call for the fragment's life.
        userInfo = groupMessageSQLiteHandler.getUserInfoByAppUserInfoID(appUserInfoID);
        groupMember = groupMessageSQLiteHandler.getGroupMember(appMessageGroupID, appUserInfoID);
        messageGroup = groupMessageSQLiteHandler.getMessageGroup(appMessageGroupID);

        groupMessageConnectionHandler = new GroupMessageConnectionHandler(userInfo, applicationContext);

        listItems = new ArrayList<MessagingAdapter.ListItem>();
        // The adapter is given listItems itself; later code mutates that list and calls
        // notifyDataSetChanged rather than handing over a new list.
        adapter = new MessagingAdapter(userInfo, messageGroup, listItems);

        // Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        isFragmentDestroyed = false;
        noMorePreviousMessages = false;

        // Text for the indefinite error snackbar built in onViewCreated.
        connectionErrorString = getActivity().getString(R.string.connecting);
        numberOfConnectionError = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        GlobalFunction.showLog("i", TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.fragment_group_message, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GlobalFunction.showLog("i", TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        containerLayout = (CoordinatorLayout) view.findViewById(R.id.group_message_container_layout);
        listView = (ListView) view.findViewById(R.id.message_list_view);
        chatBoxView = (ChatBoxView) view.findViewById(R.id.chat_box_view);
        // The inner edit text is looked up inside the ChatBoxView so its text can be watched and
        // cleared after sending.
        chatBoxTextView = (TextView) chatBoxView.findViewById(R.id.edit_text);
        attachmentContainerLayout = (RelativeLayout)view.findViewById(R.id.rl_attachment_container);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress_bar);
        incomingMessageTextView = (TextView) view.findViewById(R.id.incoming_message_text_view);

        // Button type 1 is used when there is no text and no attachment and type 2 otherwise, by
        // the text watcher, removeAttachment and onActivityResult; the box starts empty, so type
        // 1.
        chatBoxView.setButtonType(1);
        // Handles the record, voice send, text send and cancel gestures reported by the chat box.
        chatBoxView.setChatBoxViewListener(new ChatBoxView.ChatBoxViewListener() {
            @Override
            public void onStartRecord() {
                GlobalFunction.showLog("i", TAG, "onStartRecord");

                // Get instance of Vibrator from current Context
                Vibrator v = (Vibrator) applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 100 milliseconds
                v.vibrate(100);

                // start record function here
                if (mAudioRecordHelper == null) {
                    // The recorder is created on the first recording and reused afterwards.
                    mAudioRecordHelper = new AudioRecordHelper();
                }

                // A null path here is what onSendVoiceMessage and onCancelRecord treat as a
                // recording that could not start.
                mAudioFilePath = mAudioRecordHelper.startRecording();
            }

            @Override
            public void onSendVoiceMessage() {
                GlobalFunction.showLog("i", TAG, "onSendVoiceMessage");
                // end record function here

                boolean isRecordingValid = mAudioRecordHelper.stopRecording();

                // The file is checked before stopRecording's validity result is used; a missing
                // path or missing file only shows the record-failed toast.
                if (mAudioFilePath != null) {

                    File audioFile = new File(mAudioFilePath);
                    if (audioFile.exists()) {

                        // Every outcome inside this block is followed by deleting the file;
                        // sendAudioMessageAction has already copied the audio into a string by
                        // then, so removing it does not affect the send.
                        if (isRecordingValid) {
                            // A recording that ends while the fragment is paused is dropped rather
                            // than sent.
                            if (!isFragmentPaused) {
                                sendAudioMessageAction(audioFile);
                            } else {
                                GlobalFunction.showLog("i", TAG, "record action is broken as app is brought to background");
                            }
                        } else {
                            Toast.makeText(applicationContext, R.string.audio_too_short, Toast.LENGTH_SHORT).show();
                            GlobalFunction.showLog("i", TAG, "record fail, file is not valid");
                        }

                        // remove file after sending
                        boolean isDeleted = audioFile.delete();
                        GlobalFunction.showLog("i", TAG, "audio sent, delete file: " + (isDeleted ? "success" : "fail"));
                    } else {
                        // show toast to indicate fail
                        Toast.makeText(applicationContext, R.string.record_fail, Toast.LENGTH_SHORT).show();
                        GlobalFunction.showLog("i", TAG, "record fail, file not exist");
                    }
                } else {
                    // show toast to indicate fail
                    Toast.makeText(applicationContext, R.string.record_fail, Toast.LENGTH_SHORT).show();
                    GlobalFunction.showLog("i", TAG, "record fail, cannot start record");
                }
            }

            @Override
            public void onSendTextMessage(String messageString) {
                GlobalFunction.showLog("i", TAG, "onSendTextMessage");
                // Text sending also picks up any pending image attachment.
                sendTextMessageAction(messageString);
            }

            @Override
            public void onCancelRecord() {
                GlobalFunction.showLog("i", TAG, "onCancelRecord");
                // stop record due to cancel but not sending
                mAudioRecordHelper.stopRecording();

                // Cancel only discards: the recorded file is deleted if it exists and nothing is
                // sent.
                if (mAudioFilePath != null) {
                    File audioFile = new File(mAudioFilePath);
                    if (audioFile.exists()) {

                        // remove file directly here
                        boolean isDeleted = audioFile.delete();
                        GlobalFunction.showLog("i", TAG, "audio cancel, delete file: " + (isDeleted ? "success" : "fail"));
                    } else {
                        GlobalFunction.showLog("i", TAG, "record fail, file not exist");
                    }
                } else {
                    GlobalFunction.showLog("i", TAG, "record fail, cannot start record");
                }
            }
        });

        // Recomputes the chat box button on every text change, counting an attached image as
        // content even when the text is empty.
        chatBoxTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // if editText got no text
                if (s.length() == 0 && !hasAttachment) {
                    chatBoxView.setButtonType(1);
                } else {
                    chatBoxView.setButtonType(2);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // End position at which the incoming-message banner was last hidden, so the hide does
            // not repeat on every scroll event while the bottom stays in view.
            private int preLast = 0;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // check if reaching top
                if(firstVisibleItem == 0 && totalItemCount > 0 && !noMorePreviousMessages && !isGettingInitMessages) {

                    // prepare the target msgId
                    int appMessageGroupID = messageGroup.getAppMessageGroupID();
                    // The paging anchor is the oldest loaded messageID; with an empty list 0 is
                    // passed, the same value the initial load uses.
                    int targetMessageID;
                    if (listItems.size() > 0) {
                        targetMessageID = listItems.get(0).groupMessage.getMessageID();
                    } else {
                        targetMessageID = 0;
                    }

                    // Fetches up to 20 messages older than the anchor; the isGettingInitMessages
                    // check above keeps this from running while the first page is still loading.
                    ArrayList<GroupMessage> tempMessages = groupMessageSQLiteHandler.getGroupMessagesInGroupBeforeTargetMessageId(
                            appMessageGroupID,
                            targetMessageID,
                            numberOfMessagesDisplayed
                    );

                    // An empty page marks the history as exhausted so later scrolls to the top
                    // stop querying.
                    if (tempMessages.size() > 0) {
                        // Older messages are prepended first, then any of their missing image or
                        // audio files are requested.
                        updateListViewWithPreviousMessages(tempMessages);

                        getAttachments(tempMessages);

                    } else {
                        noMorePreviousMessages = true;
                    }
                }

                // lastItem equals totalItemCount when the final row is visible, e.g. rows 10 to 14
                // shown out of 15 gives 10 + 5 = 15, so the newest message has been seen and the
                // banner is hidden.
                int lastItem = firstVisibleItem + visibleItemCount;
                if(lastItem == totalItemCount)
                {
                    if(preLast!=lastItem)
                    {
                        incomingMessageTextView.setVisibility(View.GONE);
                        preLast = lastItem;
                    }
                }
            }
        });

        // When a row's view is recycled while its audio is playing, the shared player is stopped,
        // since the row that controls it is no longer on screen.
        listView.setRecyclerListener(new AbsListView.RecyclerListener()
        {
            @Override
            public void onMovedToScrapHeap(View view)
            {
                MessagingAdapter.ViewHolder viewHolder = (MessagingAdapter.ViewHolder) view.getTag();
                if (viewHolder instanceof MessagingAdapter.AudioViewHolder)
                {
                    // check if the audio view is playing
                    boolean isPlaying =((MessagingAdapter.AudioViewHolder) view.getTag()).isPlaying;

                    if (isPlaying)
                    {
                        // stop SharePlayer
                        SharedMediaPlayer.getInstance().stop();
                    }
                }
            }
        });

        // TRANSCRIPT_MODE_NORMAL makes the list follow newly added rows only when it is already
        // scrolled to the bottom.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listView.setAdapter(adapter);

        // One indefinite snackbar is built here and only shown or dismissed later through
        // displayErrorSnackbar and hideErrorSnackbar; its action has no click listener.
        snackbar = Snackbar.make(containerLayout, connectionErrorString, Snackbar.LENGTH_INDEFINITE)
                .setAction("Action", null);
        ((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        isSnackbarShowing = false;

        // The banner starts hidden; updateListViewWithNewMessages shows it when a batch's last
        // message is from someone else, and tapping it jumps to the bottom.
        incomingMessageTextView.setVisibility(View.GONE);
        if ("P".equals("BLers")) {
            incomingMessageTextView.setBackgroundResource(R.color.actionbar_color_blers);
        } else {
            incomingMessageTextView.setBackgroundResource(R.color.actionbar_color);
        }
        incomingMessageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollListViewToBottom(0);
                incomingMessageTextView.setVisibility(View.GONE);
            }
        });

        // The load is started before the socket is wired; its onPostExecute runs later on the UI
        // thread, after the button is disabled below.
        getInitMessages();

        // The socket is shared across the app; this fragment becomes its listener and connects it
        // only if it is not connected yet.
        mGroupMessageSocket = GroupMessageSocket.getInstance(applicationContext, userInfo);
        mGroupMessageSocket.setWebSocketListener(this);
        if (!mGroupMessageSocket.isConnected()) {
            GlobalFunction.showLog("i", TAG, "web socket not yet connected");
            mGroupMessageSocket.connect();
        } else {
            GlobalFunction.showLog("i", TAG, "web socket connected");
        }

        // Sending starts disabled and is enabled by onPostExecute if the socket is already
        // connected, or by onConnect once the initial load is done.
        chatBoxView.setButtonEnabled(false);
    }

    @Override
    public void onResume() {
        GlobalFunction.showLog("i", TAG, "onResume");
        super.onResume();
        isFragmentPaused = false;

        applicationContext.setFragmentTag("group message messaging view");

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null){
            String groupName;

            // The title uses the English group name when the app language is "en" and the Chinese
            // name for any other language.
            if (GlobalFunction.getLanguage().equals("en")) {
                groupName = messageGroup.getGroupEnglishName();
            } else {
                groupName = messageGroup.getGroupChineseName();
            }

            ((MainActivity) getActivity()).setCustomActionBarTitle(groupName);
        }

        // update the pref
        SharedPreferences prefs = getActivity().getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
        // Stores the open chatroom as schoolCode_groupID, e.g. school "ABC" and group 12 give
        // "ABC_12"; commit writes it synchronously.
        prefs.edit().putString(GROUPMESSAGE_CURRENT_SCHOOL_AND_GROUP,
                String.format("%s_%d", userInfo.getSchoolCode(), messageGroup.getGroupID())).commit();

        // Entering is announced on every resume and paired with a leave message in onPause.
        mGroupMessageSocket.sendEnterChatroomMessage(messageGroup);
    }

    @Override
    public void onPause() {
        GlobalFunction.showLog("i", TAG, "onResume");
        super.onPause();
        isFragmentPaused = true;

        // Leaving the chatroom and stopping the shared player happen on every pause, so playback
        // from this chat stops when it is hidden.
        mGroupMessageSocket.sendLeaveChatroomMessage(messageGroup);

        // stop shared player
        SharedMediaPlayer.getInstance().stop();
    }

    @Override
    public void onStop() {
        GlobalFunction.showLog("i", TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        GlobalFunction.showLog("i", TAG, "onDestroy");
        super.onDestroy();
        // After this flag is set, socket disconnect and error callbacks no longer reconnect.
        isFragmentDestroyed = true;

        // The group is marked read here as well as on the initial load and on each received batch.
        groupMessageSQLiteHandler.updateGroupMessagesInGroupToRead(messageGroup.getAppMessageGroupID());
    }


    /**
     * OPTION MENU
     */

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Makes the chat menu group visible each time the menu is prepared.
        menu.setGroupVisible(R.id.group_message_chat, true);

        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Group info opens the info activity and attachment opens the camera-or-gallery dialog;
        // the superclass result is returned for every item.
        switch (item.getItemId()) {
            case R.id.group_info:
                goToGroupInfo();
                break;
            case R.id.attachment:
                AttachmentDialog attachmentDialog = new AttachmentDialog();
                attachmentDialog.show(getActivity().getSupportFragmentManager(), null);
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * DIALOGS
     */

    private class AttachmentDialog extends DialogFragment implements DialogInterface.OnClickListener{
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Positions follow the array resource order: 0 starts the camera, 1 the gallery
            // picker, and any other index does nothing.
            builder.setItems(R.array.group_message_attach_method_array, this);
            dialog = builder.create();
            return dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int position) {

            switch(position) {
                case 0:
                    dispatchTakePictureIntent();
                    break;
                case 1:
                    dispatchSelectImageIntent();
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * CUSTOM METHODS
     */

    private void copyMessageContent(String text) {
        // Puts the text on the system clipboard under the label group_message_clip and confirms
        // with a toast.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("group_message_clip", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(applicationContext, applicationContext.getText(R.string.message_copied), Toast.LENGTH_SHORT).show();
    }

    private void goToGroupInfo() {
        // The info activity receives the same two IDs this fragment got in its arguments, so it
        // can load the same user and group.
        Intent intent = new Intent(getActivity(), MessageGroupInfoActivity.class);
        intent.putExtra("AppUserInfoID", userInfo.getAppUserInfoID());
        intent.putExtra("AppMessageGroupID", messageGroup.getAppMessageGroupID());
        startActivity(intent);
    }

    private void sendAudioMessageAction(File audioFile) {
        int audioDuration;
        String audioDurationString;

        if (audioFile.exists()) {

            // Recordings whose duration value is 1000 or less are rejected with the too-short
            // toast, a second check after stopRecording's validity result.
            audioDuration = AudioRecordHelper.getDurationFromAudioFile(applicationContext, audioFile);

            if (audioDuration > 1000) {

                audioDurationString = AudioRecordHelper.durationToString(audioDuration);
                // The whole audio file is read into a string here, before the caller deletes the
                // file.
                String dataString = AudioRecordHelper.fileToString(audioFile);

                // Type "A" marks audio; the formatted duration goes where text messages put their
                // body, and messageID starts at 0 for every outgoing message built here.
                GroupMessage message = new GroupMessage(
                        0,
                        audioDurationString,
                        1,
                        "A",
                        new Date(),
                        groupMember.getAppGroupMemberID(),
                        messageGroup.getAppMessageGroupID());

                // Audio is always sent with the .m4a extension.
                sendMessage(message, dataString, ".m4a");

            } else {
                Toast.makeText(applicationContext, R.string.audio_too_short, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendTextMessageAction(String messageString) {
        // Nothing is sent when the text is empty and no image is attached.
        if (!messageString.equals("") || hasAttachment) {
            GroupMessage message;
            String dataString = "";
            String extension = "";
            // Type "I" carries the text plus the encoded image; with hasAttachment set but no
            // bitmap the message falls back to type "T" with empty data and extension.
            if (hasAttachment) {
                if(tempBitmap != null) {
                    // image with text message
                    message = new GroupMessage(
                            0,
                            messageString,
                            1,
                            "I",
                            new Date(),
                            groupMember.getAppGroupMemberID(),
                            messageGroup.getAppMessageGroupID()
                    );
                    // The pending bitmap is encoded only now, at send time.
                    dataString = mImageHandler.BitmapToString(tempBitmap, true);
                    extension = attachmentExtension;
                } else {
                    message = new GroupMessage(
                            0,
                            messageString,
                            1,
                            "T",
                            new Date(),
                            groupMember.getAppGroupMemberID(),
                            messageGroup.getAppMessageGroupID()
                    );
                }
            } else {
                // plain text message
                message = new GroupMessage(
                        0,
                        messageString,
                        1,
                        "T",
                        new Date(),
                        groupMember.getAppGroupMemberID(),
                        messageGroup.getAppMessageGroupID()
                );
            }

            sendMessage(message, dataString, extension);
        }
    }

    public void sendMessage(GroupMessage message, String dataString, String extension) {
        // The newest loaded messageID goes with each send, or 0 when the list is empty.
        int lastMessageID = 0;
        if (listItems.size() > 0) {
            lastMessageID = listItems.get(listItems.size() - 1).groupMessage.getMessageID();
        }

        // Only a reported success clears the text and the attachment, so a failed send leaves the
        // draft in place to retry.
        boolean sendSuccess = mGroupMessageSocket.sendGroupMessageWithAttachment(
                lastMessageID,
                messageGroup,
                message,
                dataString,
                extension);

        if (sendSuccess) {
            chatBoxTextView.setText("");
            // Passing null clears every preview view and resets the button type from the now-empty
            // text.
            removeAttachment(null);
        }
    }

    public ArrayList<GroupMessageUserInfo> getSenderInfos(ArrayList<GroupMessage> inputGroupMessages) {
        // Returns one entry per input message in the same order, so callers pair it by index with
        // the messages and attachment paths.
        ArrayList<GroupMessageUserInfo> senderInfos = new ArrayList<GroupMessageUserInfo>();

        //Only use one db.open and db.close when open multiple groupMessageSQLiteHandlers
        groupMessageSQLiteHandler.open(groupMessageSQLiteHandler.getSecretKey());
        // Every lookup below runs inside this single transaction, which is marked successful and
        // ended before close.
        groupMessageSQLiteHandler.beginTransaction();

        for (int i = 0; i < inputGroupMessages.size(); i++) {
            GroupMessage thisMessage = inputGroupMessages.get(i);
            GroupMember thisSender = groupMessageSQLiteHandler.getGroupMember(thisMessage.getSenderAppMemberID());

            GroupMessageUserInfo thisSenderInfo;
            // A sender no longer found as a group member gets placeholder user info, so the result
            // still has one entry per message.
            if (thisSender != null) {
                thisSenderInfo = groupMessageSQLiteHandler.getUserInfoByAppUserInfoID(thisSender.getAppUserInfoID());
            } else {
                thisSenderInfo = new GroupMessageUserInfo("(已刪除)", "(Removed)", 0, "TEMP", 0, userInfo.getSchoolCode());
            }

            senderInfos.add(thisSenderInfo);
        }

        groupMessageSQLiteHandler.setTransactionSuccessful();
        groupMessageSQLiteHandler.endTransaction();
        groupMessageSQLiteHandler.close();

        return senderInfos;
    }

    public ArrayList<String> getAttachmentPaths(ArrayList<GroupMessage> inputGroupMessages) {
        // Also one entry per message in input order; null means no usable file, either none
        // recorded or the recorded file is gone.
        ArrayList<String> attachmentPaths = new ArrayList<String>();

        groupMessageSQLiteHandler.open(groupMessageSQLiteHandler.getSecretKey());
        groupMessageSQLiteHandler.beginTransaction();

        for (int i = 0; i < inputGroupMessages.size(); i++) {
            GroupMessage thisMessage = inputGroupMessages.get(i);

            String attachmentPath = groupMessageSQLiteHandler.getAttachmentPath(thisMessage.getAppGroupMessageID());

            // check if file exists
            if (attachmentPath != null) {
                File attachmentFile = new File(attachmentPath);
                // A recorded path whose file is missing is deleted from the database and reported
                // as null, which makes getAttachments request it again for image and audio
                // messages.
                if (!attachmentFile.exists()) {
                    GlobalFunction.showLog("i", "getAttachmentPaths", "file not exists");
                    attachmentPath = null;
                    groupMessageSQLiteHandler.deleteAttachment(thisMessage.getAppGroupMessageID());
                }
            }

            attachmentPaths.add(attachmentPath);
        }

        groupMessageSQLiteHandler.setTransactionSuccessful();
        groupMessageSQLiteHandler.endTransaction();
        groupMessageSQLiteHandler.close();

        return attachmentPaths;
    }

    public static void onBackPressed(FragmentManager fragmentManager) {
        GlobalFunction.showLog("i", TAG, "onBackPressed");

        // Static so the activity can call it; it replaces the main container with the group list
        // fragment using a close transition.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        fragmentTransaction.replace(R.id.fl_main_container, MainActivity.getMessageGroupListFragment());
        fragmentTransaction.commit();
    }


    private void updateListViewWithPreviousMessages(ArrayList<GroupMessage> newMessages) {

        // Both lookups return lists aligned by index with newMessages, so message i is paired with
        // sender i and path i.
        ArrayList<GroupMessageUserInfo> senderInfoAry = getSenderInfos(newMessages);
        ArrayList<String> newAttachmentPaths = getAttachmentPaths(newMessages);

        ArrayList<MessagingAdapter.ListItem> newListItems = new ArrayList<MessagingAdapter.ListItem>();

        for (int i = 0; i < newMessages.size(); i++) {
            MessagingAdapter.ListItem newListItem = new MessagingAdapter.ListItem(newMessages.get(i), senderInfoAry.get(i), newAttachmentPaths.get(i));
            newListItems.add(newListItem);
        }
        // Prepending older rows keeps the oldest message at index 0.
        listItems.addAll(0, newListItems);
        adapter.notifyDataSetChanged();

        // preserve list view position
        if (newMessages.size() > 0) {
            // Selecting the index equal to the number of prepended rows keeps the old first row in
            // view; e.g. after adding 20 rows, row 20 is the previous first message.
            listView.setSelection(newMessages.size());
        }
    }


    private void updateListViewWithNewMessages(ArrayList<GroupMessage> newMessages, Boolean scrollToBottom) {

        ArrayList<GroupMessageUserInfo> senderInfoAry = getSenderInfos(newMessages);
        ArrayList<String> newAttachmentPaths = getAttachmentPaths(newMessages);

        ArrayList<MessagingAdapter.ListItem> newListItems = new ArrayList<MessagingAdapter.ListItem>();

        for (int i = 0; i < newMessages.size(); i++) {
            MessagingAdapter.ListItem newListItem = new MessagingAdapter.ListItem(newMessages.get(i), senderInfoAry.get(i), newAttachmentPaths.get(i));
            newListItems.add(newListItem);
        }
        // New rows are appended, keeping the newest message last.
        listItems.addAll(newListItems);
        adapter.notifyDataSetChanged();

        // A batch whose last message is the user's own scrolls to the bottom; otherwise the
        // position is kept and only the banner is shown.
        if (scrollToBottom) {
            scrollListViewToBottom(0);
        } else {
            incomingMessageTextView.setVisibility(View.VISIBLE);
        }
    }

    private void getInitMessages() {
        GlobalFunction.showLog("i", TAG, "getInitMessages");
        // Runs the database work on a background thread and swaps the result into listItems on the
        // UI thread; it also runs again when old group message data arrives.
        new AsyncTask<Void, Void, ArrayList<MessagingAdapter.ListItem>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Set before the background work starts so paging and early button enabling wait
                // for it.
                isGettingInitMessages = true;
            }

            @Override
            protected ArrayList<MessagingAdapter.ListItem> doInBackground(Void... params) {
                int appMessageGroupID = messageGroup.getAppMessageGroupID();

                // Marking the group read and reading the first page share one transaction.
                groupMessageSQLiteHandler.open(groupMessageSQLiteHandler.getSecretKey());
                groupMessageSQLiteHandler.beginTransaction();

                // set all the messages inside the messageGroup to read
                groupMessageSQLiteHandler.updateGroupMessagesInGroupToRead(appMessageGroupID);

                // get the group messages
                ArrayList<GroupMessage> tempMessages = groupMessageSQLiteHandler.getGroupMessagesInGroupBeforeTargetMessageId(
                        appMessageGroupID,
                        0, // set the beginID of query messageID as 0
                        numberOfMessagesDisplayed
                );

                groupMessageSQLiteHandler.setTransactionSuccessful();
                groupMessageSQLiteHandler.endTransaction();
                groupMessageSQLiteHandler.close();

                ArrayList<MessagingAdapter.ListItem> tempListItems = new ArrayList<MessagingAdapter.ListItem>();
                // Each row takes entry i from the sender-info and attachment-path lists built for
                // the whole page; those helpers open and close the database themselves, after the
                // transaction above has ended.
                for (int i = 0; i < tempMessages.size(); i++) {
                    MessagingAdapter.ListItem newListItem = new MessagingAdapter.ListItem(
                            tempMessages.get(i),
                            getSenderInfos(tempMessages).get(i),
                            getAttachmentPaths(tempMessages).get(i)
                    );
                    tempListItems.add(newListItem);
                }

                return tempListItems;
            }

            @Override
            protected void onPostExecute(ArrayList<MessagingAdapter.ListItem> tempListItems) {
                super.onPostExecute(tempListItems);

                progressBar.setVisibility(View.GONE);

                // insert the list item to listView
                listItems.clear();
                // The list is replaced rather than appended, so a re-run after old data arrives
                // rebuilds the view from the newest page.
                listItems.addAll(tempListItems);
                adapter.notifyDataSetChanged();

                // construct attachment fetch list from listItems
                ArrayList<GroupMessage> groupMessages = new ArrayList<GroupMessage>();
                for (MessagingAdapter.ListItem listItem : listItems) {
                    groupMessages.add(listItem.groupMessage);
                }
                // Image and audio files missing locally for the loaded page are requested now.
                getAttachments(groupMessages);

                // scroll the listView to bottom
                if (listItems.size() > 0) {
                    // Jumps straight to the newest message.
                    listView.setSelection(listItems.size() - 1);
                }

                // Clearing the flag lets the scroll listener page again and lets onConnect enable
                // sending.
                isGettingInitMessages = false;

                // If the socket connected during loading, onConnect left the button disabled, so
                // it is enabled here instead.
                if (mGroupMessageSocket.isConnected()) {
                    chatBoxView.setButtonEnabled(true);
                }
            }
        }.execute();
    }


    private void getAttachments(ArrayList<GroupMessage> groupMessages) {

        // Paths are re-checked first, so a file removed from disk is cleared in the database and
        // counted as missing.
        ArrayList<String> attachmentPathAry = getAttachmentPaths(groupMessages);

        ArrayList<GroupMessage> groupMessagesRequireAttachment = new ArrayList<GroupMessage>();
        for (int i = 0; i < groupMessages.size(); i++) {
            GroupMessage message = groupMessages.get(i);
            String messageType = message.getRecordType();
            // Only image ("I") and audio ("A") messages without a usable local file are requested;
            // other types are never fetched.
            if ((messageType.equals("I") || messageType.equals("A"))
                    && attachmentPathAry.get(i) == null) {
                groupMessagesRequireAttachment.add(message);
            }
        }

        if (groupMessagesRequireAttachment.size() > 0) {
            // A success callback then refreshes the paths of every row, not only the requested
            // ones.
            groupMessageConnectionHandler.getGroupMessageAttachments(messageGroup, groupMessagesRequireAttachment);
            groupMessageConnectionHandler.setGetAttachmentsListener(this);
        }
    }


    public void scrollListViewToBottom(long delayMillis) {
        // The jump is posted rather than done directly, so even with a delay of 0 it runs after
        // the current work on this thread; a Handler made this way needs a thread with a Looper,
        // such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (listItems.size() > 0) {
                    if (listItems.size() > 0) {
                        listView.setSelection(listItems.size() - 1);
                    }
                }
            }
        }, delayMillis);
    }


    /**
     * ATTACHMENTs
     */

    private void dispatchTakePictureIntent() {
        // Nothing happens when no activity can handle image capture.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // The camera writes into a new file made by the image handler; if creating it
                // throws, photoFile stays null and the camera is not started.
                photoFile = mImageHandler.createImageFile(getActivity());
                String tempPhotoPath = photoFile.getAbsolutePath();
                // persistent this in prefs
                // Note: memory may be reclaimed during camera activity, so this need to persistent for getting the path back later on
                SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("MessagingFragment_PhotoPath", tempPhotoPath).apply();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera save the full image to that file rather than
                // returning it in the result data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private void dispatchSelectImageIntent() {
        // The gallery picker returns a content URI in the result data, resolved to a file path in
        // onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The app's locale is applied again on every result before any attachment view is built.
        GlobalFunction.updateLocale(applicationContext);

        Bitmap bitmap = null;
        String fileExtension = "";
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {

            // get full path in prefs, as the fragment may have been recreated while the camera was open
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
            String tempPhotoPath = sharedPreferences
                    .getString("MessagingFragment_PhotoPath", "");

            // The camera and gallery paths both decode with the same 1000, 1000 arguments.
            bitmap = mImageHandler.decodeBitmap(tempPhotoPath,
                    1000, 1000,false);

            GlobalFunction.showLog("i", TAG, "onActivityResult, mCurrentPhotoPath: " + tempPhotoPath);

            // rotate image if needed
            try {
                // A rotation failure is only logged and the unrotated bitmap is kept.
                bitmap = ImageHandler.rotateImageIfNeeded(tempPhotoPath, bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The extension keeps its dot, e.g. a photo path ending "IMG_5.jpg" gives ".jpg".
            fileExtension = tempPhotoPath.substring(tempPhotoPath.lastIndexOf("."));
        }

        // The picked image's URI is queried for its DATA column to get a file path; if the cursor,
        // the first row or the column is missing, the path stays null and no attachment is made.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0) {
                        picturePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }

            if (picturePath != null) {
                bitmap = mImageHandler.decodeBitmap(picturePath,
                        1000, 1000, false);
                fileExtension = picturePath.substring(picturePath.lastIndexOf("."));
            }
        }

        // Any previous preview is removed first, so at most one image is pending.
        if (bitmap != null) {
            removeAttachment(null);

            View attachmentView = View.inflate(getActivity(), R.layout.group_message_attachment_view, null);
            ImageView attachmentImageView = (ImageView)attachmentView.findViewById(R.id.iv_attachment);
            ImageView deleteButton = (ImageView)attachmentView.findViewById(R.id.iv_delete_button);

            attachmentImageView.setImageBitmap(bitmap);

            // Aligning to the parent bottom places the preview at the bottom of the attachment
            // container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            attachmentView.setLayoutParams(params);

            deleteButton.bringToFront();
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.delete_document_alert);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete button's grandparent is the view handed to
                            // removeAttachment, which removes just that child from the container.
                            removeAttachment((View)view.getParent().getParent());
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                }
            });

            attachmentContainerLayout.addView(attachmentView);

            // The state is set only after the preview is added; from now on sendTextMessageAction
            // sends type "I" with this bitmap and extension.
            tempBitmap = bitmap;
            attachmentExtension = fileExtension;
            hasAttachment = true;
            chatBoxView.setButtonType(2);
        }
    }

    private void removeAttachment(View attachmentView) {
        // null clears all previews, as used after sending and before adding a new image; a given
        // view removes just that preview.
        if(attachmentView == null)
            attachmentContainerLayout.removeAllViews();
        else
            attachmentContainerLayout.removeView(attachmentView);
        tempBitmap = null;
        hasAttachment = false;
        // The button type is recomputed from the remaining text, matching the text watcher's rule
        // with no attachment.
        if (chatBoxTextView.getText().toString().isEmpty()) {
            chatBoxView.setButtonType(1);
        } else {
            chatBoxView.setButtonType(2);
        }
    }

    @Override
    public void onGetAttachmentsSuccess() {
        GlobalFunction.showLog("i", "onGetAttachmentsSuccess", "here");

        // Paths for every row are reloaded, since the callback carries no message list; the result
        // lines up by index with listItems.
        ArrayList<GroupMessage> groupMessages = new ArrayList<GroupMessage>();
        for (int i = 0; i < listItems.size(); i++) {
            groupMessages.add(listItems.get(i).groupMessage);
        }
        ArrayList<String> updatedAttachmentPaths = getAttachmentPaths(groupMessages);

        for (int i = 0; i < listItems.size(); i++) {
            listItems.get(i).attachmentPath = updatedAttachmentPaths.get(i);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetAttachmentsFail() {
        // Failures are only logged; the rows keep null paths and are requested again the next time
        // getAttachments covers them.
        GlobalFunction.showLog("i", "onGetAttachmentsFail", "here");
    }

    //WebSocketListener
    @Override
    public void onConnect() {

        // run on UI thread for updating the snackbar
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideErrorSnackbar();

                // While the initial load runs the button stays disabled; onPostExecute enables it
                // later if the socket is connected then.
                if (!isGettingInitMessages) {
                    chatBoxView.setButtonEnabled(true);
                }
            }
        });
    }

    @Override
    public void onDisconnect(int code, String reason) {
        GlobalFunction.showLog("i", TAG, "onDisconnect");
        // Reconnection is scheduled on every disconnect until the fragment is destroyed.
        if (!isFragmentDestroyed) {
            GlobalFunction.showLog("i", TAG, "here 1");
            mGroupMessageSocket.reconnectAfterInterval(RECONNECT_INTERVAL);
        }
    }

    @Override
    public void onError(Exception error) {
        // The counter grows on every error, even after the fragment is destroyed.
        numberOfConnectionError++;
        GlobalFunction.showLog("i", TAG, "onError");
        GlobalFunction.showLog("i", TAG, error.toString());

        //Display error message to user
        if (!isFragmentDestroyed) {
            // The first error passes without the snackbar; from the second on it shows and sending
            // is disabled until onConnect hides it and re-enables the button.
            if (numberOfConnectionError > 1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayErrorSnackbar();

                        chatBoxView.setButtonEnabled(false);
                    }
                });
            }

            //Send error log to server
            GroupMessageConnectionHandler groupMessageConnectionHandler = new GroupMessageConnectionHandler(
                    userInfo,
                    applicationContext
            );

            // A new connection handler is made just to report the error text; this local shadows
            // the field of the same name.
            groupMessageConnectionHandler.sendErrorLogToServer(error.toString());

            //Continue to try reconnection
            GlobalFunction.showLog("i", TAG, "here 2");
            mGroupMessageSocket.reconnectAfterInterval(RECONNECT_INTERVAL);
        }
    }

    @Override
    public void onReceiveMessage(Boolean success) {
        GlobalFunction.showLog("i", TAG, "onReceiveMessage");

        // New rows are those stored with a messageID after the newest loaded one, or after 0 when
        // the list is empty.
        int currentLastMessageID = 0;
        if (listItems.size() > 0) {
            currentLastMessageID = listItems.get(listItems.size() - 1).groupMessage.getMessageID();
        }
        ArrayList<GroupMessage> newMessageAry = groupMessageSQLiteHandler.getGroupMessagesAfterMessageID(
                messageGroup.getAppMessageGroupID(),
                currentLastMessageID
        );

        if (newMessageAry.size() > 0) {

            // if the last message in newMessage ary is sent by the User, scroll to the bottom of the list.
            int lastMessageSenderID = newMessageAry.get(newMessageAry.size() - 1).getSenderAppMemberID();
            // The sender of the batch's last message is resolved through its group member; a
            // member no longer found counts as someone else, so the list does not scroll.
            GroupMember thisSender = groupMessageSQLiteHandler.getGroupMember(lastMessageSenderID);
            if (thisSender != null && thisSender.getAppUserInfoID() == userInfo.getAppUserInfoID()) {
                updateListViewWithNewMessages(newMessageAry, true);
            } else {
                updateListViewWithNewMessages(newMessageAry, false);
            }

            getAttachments(newMessageAry);

            // when receiving messages, update the message read status it they belong to current chatroom
            groupMessageSQLiteHandler.updateGroupMessagesInGroupToRead(messageGroup.getAppMessageGroupID());
        }
    }

    @Override
    public void onReceiveOldGroupMessageData(Boolean success) {
        GlobalFunction.showLog("i", TAG, "onReceiveOldGroupMessageData");
        // Reloads the first page from the database, replacing the current list.
        getInitMessages();
    }

    private void displayErrorSnackbar() {
        if (!isSnackbarShowing) {
            //Display error message to user
            snackbar.show();
            isSnackbarShowing = true;
        }
    }

    private void hideErrorSnackbar() {
        if (isSnackbarShowing) {
            snackbar.dismiss();
            isSnackbarShowing = false;
        }
    }
}
