/*
 * Shows the user's message groups, except the one whose id is the groupMessageID argument, in a
 * RecyclerView, and forwards a photo message to the groups chosen there. onCreate reads ids from
 * the arguments and the photo, rotation and related values from the shared
 * ResettableState.instance. It then loads the user, the school and the group rows, and
 * onCreateView wires the rows, the app, the DAO and this fragment into a BatchAdapter. When a
 * result with request code 3 and RESULT_OK arrives, onActivityResult may rotate and re-encode the
 * photo, then calls forwardMessage once per selected group, in order. forwardMessage resets the
 * shared state and finishes the activity with a result after the last group or at the first failed
 * send; onDestroy and the home button also reset that state.
 */
package app.groupmessage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.digitalchannels.BatchAdapter;
import com.ralravik.eclass.digitalchannels.ChannelMultiHandler;
import com.ralravik.eclass.includes.MyApplication;
import com.google.android.gms.internal.measurement.OutlinedHelpers;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.WeakHashMap;

import app.background.ClickHandler;
import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.core.SurveyDao;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import app.model.ReportRecord;
import app.model.ResettableState;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import androidx.core.view.ViewCompat;
import app.ui.ActivityHelper;

public class ForwardGroupFragment extends androidx.fragment.app.Fragment {
    public String apiPath;
    public BatchAdapter adapter;
    public int appUserInfoId;
    public GroupUserInfo appUser;
    public MyApplication app;
    public EClassDatabase schoolDatabase;
    public SchoolInfo groupMessageInfo;
    public GroupMessageDao database;
    public ChatSocket sender;
    public String schoolCode;
    /**
     * Groups picked for forwarding, iterated in order by onActivityResult; forwardMessage reports
     * its size and compares each target against one of its entries to detect the final send.
     */
    public ArrayList selectedGroups;
    public int groupMessageId;
    public FloatingActionButton sendButton;
    /**
     * Rows handed to the adapter: the String marker "groupTitleUse" followed by MessageGroup
     * objects, so code reading it must check instanceof before casting.
     */
    public ArrayList forwardTargets;
    /**
     * Becomes true in onActivityResult once a non-empty photo string is present.
     */
    public Boolean photoAttached = Boolean.FALSE;
    /**
     * Base64 image text copied from the shared state in onCreate; onActivityResult may replace it
     * with a rotated, re-encoded JPEG.
     */
    public String photoBase64;
    /**
     * Rotation in degrees for Matrix.postRotate; any value of -1 or less leaves the photo as
     * loaded.
     */
    public int photoRotation;
    public String userToken;

    /**
     * Sends one record to one group and decides whether the screen is done. A failed send ends it
     * at once with numberOfForwardGroup -1. A success ends it only for the final target; earlier
     * successes return with no side effect, so the caller's loop goes on to the next group.
     */
    public void forwardMessage(ReportRecord message, String attachmentData, String fileName, MessageGroup targetGroup) {
        boolean flag = sender.sendMessage(message.kind, targetGroup, message, attachmentData, fileName, this.groupMessageId);
        ResettableState state = ResettableState.instance;
        // The final target is recognised by identity, comparing targetGroup with the entry
        // OutlinedHelpers.fromEnd returns for selectedGroups and 1, not by id.
        if (flag && targetGroup == ((MessageGroup) OutlinedHelpers.fromEnd(this.selectedGroups, 1))) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("numberOfForwardGroup", this.selectedGroups.size());
            // Example: three selected groups give numberOfForwardGroup 3 and selectGroupID -1; one
            // group with id 42 gives 1 and 42.
            if (this.selectedGroups.size() > 1) {
                resultIntent.putExtra("selectGroupID", -1);
            } else {
                resultIntent.putExtra("selectGroupID", targetGroup.id);
            }
            // The shared state is cleared before finishing, as in the failure branch below.
            state.reset();
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        } else if (!flag) {
            Intent resultIntent2 = new Intent();
            resultIntent2.putExtra("numberOfForwardGroup", -1);
            state.reset();
            getActivity().setResult(Activity.RESULT_OK, resultIntent2);
            getActivity().finish();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 with RESULT_OK is handled; any other result is ignored after the
        // superclass call.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            String photoCaption = data.getStringExtra("photoText");
            String latestPhotoBase64 = this.photoBase64;
            // Nothing is sent unless the fragment holds non-empty photo data.
            if (latestPhotoBase64 != null && latestPhotoBase64.length() > 0) {
                this.photoAttached = true;
                String finalBase64 = "";
                if ((!photoCaption.equals("") || this.photoAttached) && this.photoAttached) {
                    // Re-encodes only when a rotation is set. If Base64 decoding throws, or the
                    // bytes don't decode to a bitmap, finalBase64 stays empty and that empty
                    // string replaces the photo data.
                    if (this.photoRotation > -1) {
                        Bitmap photoBitmap = null;
                        String currentBase64 = this.photoBase64;
                        if (currentBase64 != null && !currentBase64.isEmpty()) {
                            try {
                                byte[] imageBytes = Base64.decode(currentBase64, Base64.DEFAULT);
                                photoBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            } catch (IllegalArgumentException iae) {
                                iae.printStackTrace();
                            }
                        }
                        int rotationDegree = this.photoRotation;
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationDegree);
                        // Rotates with filtering. For example, a 400x300 bitmap rotated by 90
                        // comes out 300x400, while 0 gives a same-size copy.
                        Bitmap rotatedBitmap = photoBitmap == null ? null : Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
                        if (rotatedBitmap != null) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // Encoded as JPEG at quality 50 and turned back into Base64 with
                            // default flags, so every forwarded copy carries the compressed image.
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                            finalBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
                        }
                        this.photoBase64 = finalBase64;
                    }
                    // Read once, so every group receives the same encoded image.
                    String photoData = this.photoBase64;
                    Iterator it = this.selectedGroups.iterator();
                    while (it.hasNext()) {
                        MessageGroup group = (MessageGroup) it.next();
                        // A fresh record per group holding the caption as text, kind "I", the
                        // current time, the sender's user id, the group's id and 0.
                        ReportRecord textMsg = new ReportRecord(
                                photoCaption,
                                "I",
                                new Date(),
                                this.appUser.id,
                                group.id,
                                0
                        );
                        forwardMessage(textMsg, photoData, ".jpg", group);
                        // forwardMessage finishes the activity after a failed send or after the
                        // final target, so this stops the loop from sending to the remaining
                        // groups once that happens.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments the ids stay 0 and no shared-state values are copied.
        if (getArguments() != null) {
            this.appUserInfoId = getArguments().getInt("appUserInfoID");
            this.groupMessageId = getArguments().getInt("groupMessageID");
            ResettableState state = ResettableState.instance;
            // These values are read from ResettableState.instance only here, so they must be
            // stored there before the fragment is created; the state is cleared again when the
            // screen finishes or is destroyed.
            this.photoBase64 = state.userName;
            this.userToken = state.sessionId;
            this.apiPath = state.userRole;
            this.photoRotation = state.userType;
            this.schoolCode = state.userCode;
        }
        this.app = (MyApplication) getContext().getApplicationContext();
        this.schoolDatabase = new EClassDatabase(this.app);
        GroupMessageDao groupMessageDao = new GroupMessageDao(this.app, 1);
        this.database = groupMessageDao;
        this.appUser = groupMessageDao.findUserInfoById(this.appUserInfoId);
        // The school row is found by the user's own school code and supplies the code used to
        // query groups below.
        this.groupMessageInfo = this.schoolDatabase.getSchoolByCode(this.appUser.schoolCode);

        GroupUserInfo currentAppUser = this.appUser;
        MyApplication application = this.app;
        GroupMessageDao database = new GroupMessageDao(application, 1);

        if (AppUtils.getStoredValue(application, "groupMessageApiPath", currentAppUser.schoolCode, currentAppUser.intranetUserId).equals("")) {
        }

        SurveyDao surveyDatabase = new SurveyDao(this.app, 1);
        String showOneToOne = surveyDatabase.getSchoolFlag(this.appUser.schoolCode, "GroupMessage_ShowOneToOne");
        if (showOneToOne != null) {
            showOneToOne.equals("1");
        }
        this.forwardTargets = new ArrayList();
        this.selectedGroups = new ArrayList();

        // All groups of this school and user, queried with the flag true.
        ArrayList allGroups = this.database.getMessageGroups(this.groupMessageInfo.schoolCode, this.appUser.id, true);
        if (allGroups.size() > 0) {
            // The header marker is added only when at least one group exists, so an empty result
            // leaves the list empty.
            this.forwardTargets.add("groupTitleUse");
            this.forwardTargets.addAll(allGroups);
        }

        // Removes only the first group whose id matches groupMessageId and keeps the header; if
        // that was the only group, the list holds just the marker.
        for (int i = 0; i < this.forwardTargets.size(); i++) {
            if ((this.forwardTargets.get(i) instanceof MessageGroup) && ((MessageGroup) this.forwardTargets.get(i)).id == this.groupMessageId) {
                this.forwardTargets.remove(i);
                break;
            }
        }

        // The sender comes from ChatSocket.getInstance for this user and is used by every
        // forwardMessage call.
        this.sender = ChatSocket.getInstance(this.appUser, this.app);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Reuses the group list menu with its mute and search items hidden; onOptionsItemSelected
        // still consumes search without doing anything.
        menuInflater.inflate(R.menu.group_message_list_menu_item, menu);
        menu.findItem(R.id.group_mute).setVisible(false);
        menu.findItem(R.id.search).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View messageListView = layoutInflater.inflate(R.layout.fragment_send_forward_group, viewGroup, false);
        Toolbar toolbar = (Toolbar) messageListView.findViewById(R.id.toolbar);
        RecyclerView recyclerView = (RecyclerView) messageListView.findViewById(R.id.recycler_view);
        this.sendButton = (FloatingActionButton) messageListView.findViewById(R.id.send_chat_button);
        AppBarLayout appBarLayout = (AppBarLayout) messageListView.findViewById(R.id.general_app_bar);
        toolbar.setTitle(getString(R.string.item_target_delivery));
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActivityHelper.setupAppBar(getActivity(), appBarLayout);
        androidx.appcompat.app.ActionBar supportActionBar = activity.getSupportActionBar();
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        ViewCompat.setOnApplyWindowInsetsListener(recyclerView, new ChannelMultiHandler(4));
        ViewCompat.setOnApplyWindowInsetsListener(this.sendButton, new ChannelMultiHandler(3));

        ArrayList dataList = this.forwardTargets;
        MyApplication application = this.app;
        GroupMessageDao database = this.database;
        GroupUserInfo userInfo = this.appUser;
        // The adapter receives the row list, app, DAO, user and this fragment through public
        // fields, so it holds the same forwardTargets list object.
        BatchAdapter adapter = new BatchAdapter(3);
        adapter.urls = dataList;
        adapter.items = application;
        adapter.store = database;
        adapter.host = userInfo;
        this.adapter = adapter;
        adapter.fileNames = this;
        recyclerView.setAdapter(adapter);

        // Clicks on the send button go to ClickHandler with this fragment and mode 20.
        this.sendButton.setOnClickListener(new ClickHandler(this, 20));
        return messageListView;
    }

    @Override
    public void onDestroy() {
        // Clears the shared state read in onCreate whenever this fragment is destroyed.
        ResettableState.instance.reset();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up navigation clears the shared state before handing control to the activity's
                // back handling.
                ResettableState.instance.reset();
                getActivity().onBackPressed();
                return true;
            case R.id.search:
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
