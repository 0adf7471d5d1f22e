/*
 * Shows the push notifications stored on the device for the current student in a pull-to-refresh
 * list, under a student header that slides in and out. onCreate loads the account, student, school
 * and notification list from SQLite and finds the row of a notification passed in the arguments.
 * onCreateView builds the views and starts a background task that marks this student's unread
 * messages as read and uploads that read status to the school server. A pull posts an AES-encoded
 * request through Volley for messages since the last saved retrieval time; any new ones are
 * inserted off the main thread. endRefesh then reloads the list, reruns the read-status upload and
 * restores the header. The fragment and its adapter share one notification list, so it is cleared
 * and refilled in place rather than replaced.
 */
package com.ralravik.eclass.pushmessage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.PushMessageSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import app.audio.AudioPlayer;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.PushNotification;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageFragment extends Fragment {

    /**
     * Tag used by the adapter's log lines.
     */
    private String TAG = "Push Message Fragment";
    private View fragmentView;
    private SharedPreferences sharedPreferences;

    private MyApplication applicationContext;
    private AccountSQLiteHandler myAccountSQLiteHandler;
    private JsonWriterHandler jsonWriterHandler;
    private PushMessageSQLiteHandler mPushMessageSQLiteHandler;

    /**
     * Both IDs come from the hosting MainActivity in onCreate; appStudentID selects which
     * notifications are listed, marked read and reloaded.
     */
    private int appAccountID,appStudentID;
    private String schoolCode;

    private AccountInfo accountInfo;
    private Student student;
    private School school;

    private JsonWriterHandler mjWriterHandler;
    private AESHandler mAesHandler;

    private PushMessageAdapter pushMessageAdapter;
    /**
     * The same list instance is handed to PushMessageAdapter, so endRefesh mutates it with
     * clear/addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<PushNotification> pushNotifications;


    public PushMessageFragment() {
        // Appended to the school's intranet URL to form the single endpoint used both for the
        // read-status upload and for fetching new messages.
        SCHOOLAPISUFFIX = "eclassappapi/index.php";
    }

    private final String SCHOOLAPISUFFIX;
    private Timestamp oldestTimestamp;
    private Timestamp latestTimestamp;

    private View noMessageView;
    private View studentInfoView;

    private PullToRefreshListView lv_push_message_list;

    private AsyncTask<ArrayList<PushNotification>, Void, Void> startservice;

    private int start = 0;
    private int interval = 10;
    private int currentPosition = 1;
    /**
     * Read from the "pushNotificationID" argument; keeps its default of 0 when the fragment is
     * created without arguments.
     */
    private int selectedPushNotificationID;
    /**
     * ListView row to scroll to on open, which is the list index plus one for the header row;
     * stays 0 (the top) when no notification matches.
     */
    private int autoScrollTargetPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be MyApplication; it supplies the AES key and records which
        // fragment is showing.
        applicationContext = (MyApplication)getActivity().getApplicationContext();
        applicationContext.setFragmentTag("push message");

        //Set Action Bar Title
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle(getString(R.string.push_message));
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedPushNotificationID = bundle.getInt("pushNotificationID");
        }

        jsonWriterHandler = new JsonWriterHandler();
        // The hosting activity must be a MainActivity, otherwise these casts throw.
        appAccountID = ((MainActivity)getActivity()).getAppAccountID();
        appStudentID = ((MainActivity)getActivity()).getAppStudentID();
        GlobalFunction.showLog("i","USERLOGINDIFFERINACCOUNTANDSTUDENT","appStudentID"+appStudentID+" appAccountID"+appAccountID);
        // Encodes every outgoing request body and decodes every server response in this fragment
        // with the application's AES key.
        mAesHandler = new AESHandler(applicationContext.getAESKey());
        myAccountSQLiteHandler = new AccountSQLiteHandler(getActivity());
        mPushMessageSQLiteHandler = new PushMessageSQLiteHandler(getActivity());

        // The account gives the school code used to look up the school (and its intranet URL) and,
        // later, the user name used in the retrieval-time key.
        accountInfo = myAccountSQLiteHandler.getAccountInfo(appAccountID);
        schoolCode = accountInfo.getSchoolCode();

        student = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);

        school = myAccountSQLiteHandler.getSchoolBySchoolCode(schoolCode);

        // Everything loaded here is needed before onCreateView, which reads student, school and
        // pushNotifications directly.
        pushNotifications = mPushMessageSQLiteHandler.getAllPushNotification(appStudentID);

        // Finds the first notification whose ID matches the argument. For example, a match at list
        // index 3 gives autoScrollTargetPosition 4, because the header added in onCreateView
        // occupies ListView row 0.
        for (int i =0; i < pushNotifications.size(); i++) {
            if (pushNotifications.get(i).getNotificationID() == selectedPushNotificationID) {
                autoScrollTargetPosition = i+1;
                GlobalFunction.showLog("i","autoScrollTargetPosition",""+autoScrollTargetPosition);
                break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_push_message, container, false);

        // Setup "StudentInfo" View
        studentInfoView = fragmentView.findViewById(R.id.v_header_view);
        NetworkImageView iv_student_image = (NetworkImageView)studentInfoView.findViewById(R.id.iv_student_image);
        TextView tv_student_name = (TextView)studentInfoView.findViewById(R.id.tv_student_name);
        TextView tv_class_name = (TextView)studentInfoView.findViewById(R.id.tv_class_name);
        tv_student_name.setText(student.getNameByLanguage());
        tv_class_name.setText(student.getClassNameByLanguage());
        // Photo URL is the school's intranet URL followed by the student's photo path, loaded
        // through the shared image loader from the AudioPlayer singleton.
        iv_student_image.setImageUrl(school.getIntranetURL()+student.getOfficalPhotoPath(),AudioPlayer.getInstance(applicationContext).getImageLoader());

        // Setup "NoMessage" View
        noMessageView = fragmentView.findViewById(R.id.rl_no_push_message_view);
        // Depends on pushNotifications having been loaded in onCreate.
        toggleNoMessageView();

        // Setup PushMessageListView
        pushMessageAdapter = new PushMessageAdapter(pushNotifications);
        lv_push_message_list = (PullToRefreshListView) fragmentView.findViewById(R.id.lv_push_message_list);
        // An empty, non-selectable header is added before setAdapter; it shifts every adapter item
        // down one ListView row, which is why the scroll target adds one.
        View tableEmptyHeaderView = getActivity().getLayoutInflater().inflate(R.layout.push_message_empty_header_view, null);
        lv_push_message_list.getRefreshableView().addHeaderView(tableEmptyHeaderView, null, false);
        lv_push_message_list.setAdapter(pushMessageAdapter);

        // Set PullEvent Label
        lv_push_message_list.setPullLabel(getString(R.string.pull_to_refresh));
        lv_push_message_list.setRefreshingLabel(getString(R.string.refreshing));
        lv_push_message_list.setReleaseLabel(getString(R.string.release_to_refresh));

        // Applied after the adapter is set so the target row exists.
        lv_push_message_list.getRefreshableView().setSelection(autoScrollTargetPosition);

        lv_push_message_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // The header is hidden for the whole refresh; endRefesh shows it again on every
                // completion path.
                hideStudentInfoView();

                // The "last updated" label shows the moment the pull started, not when the
                // response arrives.
                Timestamp currentTimeStamp = new Timestamp(new Date().getTime());
                String currentTimeLabel = GlobalFunction.formatDate(currentTimeStamp, applicationContext, true, true);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(currentTimeLabel);
                refreshPushMessageList(lv_push_message_list);
            }
        });

        lv_push_message_list.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                                                                          @Override
                                                                          public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                                          }

                                                                          @Override
                                                                          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                                              // Only rows 1 and 2 switch the header; any other
                                                                              // first-visible row leaves it as it is. Both helpers
                                                                              // check the current visibility, so the many onScroll
                                                                              // callbacks do not restart the animation.
                                                                              if (firstVisibleItem == 1) {
                                                                                  showStudentInfoView();
                                                                              } else if (firstVisibleItem == 2) {
                                                                                  hideStudentInfoView();
                                                                              }
                                                                          }
                                                                      }


        );

        lv_push_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Only logs the tapped notification; no navigation happens here.
                PushNotification selectedNotification = pushNotifications.get(position);
                GlobalFunction.showLog("i", "onItemClick", "item:" + position);
                GlobalFunction.showLog("i", "onItemClick", "content:" + selectedNotification.getNotificationContent());
            }
        });


        // set isRead
        checkAndUploadIsReadStatus();


        return fragmentView;
    }

    /**
     * Slides the header down from one header-height above its resting place over 500 ms; fillAfter
     * keeps the final position after the animation ends.
     */
    private void showStudentInfoView() {
        if (studentInfoView.getVisibility() == View.GONE) {
            TranslateAnimation transIn = new TranslateAnimation(0, 0, -studentInfoView.getHeight(), 0);
            transIn.setDuration(500);
            transIn.setFillAfter(true);
            studentInfoView.startAnimation(transIn);

            studentInfoView.setVisibility(View.VISIBLE);
        }
    }

    private void hideStudentInfoView() {
        if (studentInfoView.getVisibility() == View.VISIBLE) {
            // Slides the header up by its own height over 500 ms, then marks it GONE so
            // showStudentInfoView's guard lets it back in.
            TranslateAnimation transOut = new TranslateAnimation(0, 0, 0, -studentInfoView.getHeight());
            transOut.setDuration(500);
            transOut.setFillAfter(true);
            studentInfoView.startAnimation(transOut);
            studentInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the placeholder's layout space when messages exist.
     */
    private void toggleNoMessageView() {
        if (pushNotifications.isEmpty()) {
            noMessageView.setVisibility(View.VISIBLE);;
        } else {
            noMessageView.setVisibility(View.INVISIBLE);;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void refreshPushMessageList(PullToRefreshListView view) {
        // A pull refresh is exactly one server fetch; the list is rebuilt from the database when
        // it finishes.
        fetchServerPushMessageForCurrentStudent(view);
    }

    /**
     * Two phases on an AsyncTask thread: first every unread notification of this student is marked
     * read locally, then every notification whose read status is not yet sent is uploaded. Rows
     * are marked sent only after an "ACK", so a failed upload is retried the next time this runs
     * (each onCreateView and each endRefesh).
     */
    private void checkAndUploadIsReadStatus(){
        GlobalFunction.showLog("i", "checkAndUploadIsReadStatus", "start");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Get All Push message which is not read and set to read
                ArrayList<PushNotification> unreadPushNotifications = mPushMessageSQLiteHandler.getUnreadPushNotification(appStudentID);
                for (PushNotification pushNotification : unreadPushNotifications) {
                    mPushMessageSQLiteHandler.setisReadStatus(pushNotification.getNotificationID(),PushNotification.STATUS_READ,appStudentID);
                }

                // Get all push notification is read not sent and set to sent
                ArrayList<PushNotification> unreadPushMessageList = mPushMessageSQLiteHandler.getPushNotificationWithIsReadStatusNotSent(appStudentID);

                //UPLOAD
                if (unreadPushMessageList.size()>0) {
                    // The request is built from the account and the pending list, AES-encoded, and
                    // posted synchronously, which is allowed here because it runs off the main
                    // thread.
                    JSONObject uploadIsReadStatusRequest = jsonWriterHandler.writeUploadPushMessageIsReadStatusRequest(accountInfo, unreadPushMessageList);
                    JSONObject encryptedUploadIsReadStatusRequest = mAesHandler.EncodeInfo(uploadIsReadStatusRequest.toString());

                    // Stays "" when there is no response, decoding returns null or any caught
                    // exception occurs, so nothing is marked sent in those cases.
                    String response = "";
                    try {
                        JSONObject responseObject = GlobalFunction.doHttpConnection(school.getIntranetURL() + SCHOOLAPISUFFIX, encryptedUploadIsReadStatusRequest);
                        if (responseObject != null) {
                            JSONObject decryptedResponse = mAesHandler.DecodeInfo(responseObject);
                            if (decryptedResponse != null) {
                                GlobalFunction.showLog("i", "uploadIsReadStatus", decryptedResponse.toString());
                                // The server's verdict is read from Result.Status of the decoded
                                // reply.
                                response = decryptedResponse.getJSONObject("Result").getString("Status");
                            }
                        } else {
                            GlobalFunction.showLog("i", "uploadIsReadStatus", "fail");
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (response.equals("ACK")) {
                        for (PushNotification pushNotification : unreadPushMessageList) {
                            // Marked sent by notification ID alone; no student ID is passed here.
                            mPushMessageSQLiteHandler.setisReadStatusSent(pushNotification.getNotificationID(),PushNotification.STATUS_SENT);
                        }
                    }
                }
                return null;
            }
        }.execute();
    }


    private void fetchServerPushMessageForCurrentStudent(final PullToRefreshListView view) {

        // The retrieval-time key is per user name and school code, e.g. user "u1" at school "S01"
        // gives "PushMessageLatestRetrieveTimeu1S01". Its value is the notifyDateTime saved after
        // the previous fetch, and null on the first fetch.
        sharedPreferences = applicationContext.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
        final String currentAccountPushMessageLatestRetrieveTimekey = "PushMessageLatestRetrieveTime" + accountInfo.getUserName() + schoolCode;
        String LastTimes = sharedPreferences.getString(currentAccountPushMessageLatestRetrieveTimekey,null);
        Log.i("PushMessageLatestRetrieveTime"," LastTimes in push message fragment:"+LastTimes);
        JSONObject jsonRequest = jsonWriterHandler.buildRetrieveServerPushMessage(accountInfo, LastTimes);
        Log.i("PushMessageLatestRetrieveTime"," json request:"+jsonRequest.toString());
        // Same endpoint as the read-status upload.
        final String url = school.getIntranetURL() + SCHOOLAPISUFFIX;
        JSONObject encodeJsonRequest = mAesHandler.EncodeInfo(jsonRequest.toString());

        // Volley delivers both listeners on the main thread, so they may call endRefesh, which
        // touches views.
        JsonObjectRequest newPushmessagesRequest = new JsonObjectRequest (
                Request.Method.POST, url, encodeJsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject encodeResponse) {
                        JSONObject response = mAesHandler.DecodeInfo(encodeResponse);
                        Log.i("PushMessageLatestRetrieveTime"," newPushmessage response:"+response.toString());
                        try {
                            // Only ReturnResult "Y" with a non-empty pushNotificationAry leads to
                            // storing; every other path, including JSON errors and network errors,
                            // ends the refresh directly so the spinner always stops.
                            if (response.getString("ReturnResult").equals("Y")) {

                                JSONArray newPushmessageArray = response.getJSONObject("Result").getJSONArray("pushNotificationAry");
                                int newPushmessageSize = newPushmessageArray.length();

                                if (newPushmessageSize > 0) {
                                    storeNotificationToDB(view, newPushmessageSize, newPushmessageArray, currentAccountPushMessageLatestRetrieveTimekey);
                                } else {
                                    endRefesh(view);
                                }
                            } else {
                                endRefesh(view);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            endRefesh(view);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                endRefesh(view);
            }
        });

        int socketTimeout = 20000;// 20 seconds
        // 20000 ms timeout with one retry; with multiplier 1.0 Volley grows the retry's timeout to
        // 20000 + 20000 × 1.0 = 40000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        newPushmessagesRequest.setRetryPolicy(policy);

        // GET Push Message List from Server API && Store to DB
        AudioPlayer.getInstance(applicationContext).getRequestQueue().add(newPushmessagesRequest);

    }

    /**
     * Parses the fetched messages on an AsyncTask thread and creates one row per related student
     * that has no row yet for that referenceId. For example, reference 57 with relatedStudentIdAry
     * [101, 102] yields two new rows when neither student already has 57, so refetching the same
     * message adds no duplicates. onPostExecute then calls endRefesh on the main thread.
     */
    public void storeNotificationToDB(final PullToRefreshListView view, final int newPushmessageSize, final JSONArray newPushmessageArray, final String currentAccountPushMessageLatestRetrieveTimekey) {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                ArrayList<PushNotification> newPushNotifications = new ArrayList<>();
                try {
                    for (int npc=0;npc<newPushmessageSize;npc++){
                        JSONObject newPushmessageJsonObject = newPushmessageArray.getJSONObject(npc);
                        String currentMSGContent = newPushmessageJsonObject.getString("content");
                        String currentMSGTitle = newPushmessageJsonObject.getString("title");
                        int currentMSGReferenceID = newPushmessageJsonObject.getInt("referenceId");
                        String currentMSGNotificationTime = newPushmessageJsonObject.getString("notifyDateTime");
                        // Timestamp.valueOf requires notifyDateTime in the form yyyy-mm-dd
                        // hh:mm:ss with optional fractional seconds.
                        Timestamp timestamp = Timestamp.valueOf(currentMSGNotificationTime);
                        JSONArray currentMSGRelatedStudentArray = newPushmessageJsonObject.getJSONArray("relatedStudentIdAry");

                        String fromModule = "";
                        String moduleRecordID = "";

                        // fromModule and moduleRecordID are optional; if a key is missing, the
                        // exception is swallowed and the value stays "", which the adapter treats
                        // as no linked record.
                        try{
                            fromModule = newPushmessageJsonObject.getString("fromModule");
                            moduleRecordID = newPushmessageJsonObject.getString("moduleRecordID");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        int currentMSGRelatedStudentSize = currentMSGRelatedStudentArray.length();
                        if (currentMSGRelatedStudentSize > 0) {

                            for (int curstus = 0; curstus < currentMSGRelatedStudentSize; curstus++) {

                                // Maps each intranet student ID to the app's student ID within
                                // this account, so a message can be stored for students other than
                                // the one being shown.
                                int thisAppStudentID = myAccountSQLiteHandler.getStudentIDByStudentIntranetIDAndAppAccountID(currentMSGRelatedStudentArray.getInt(curstus), accountInfo.getAppAccountID());
                                if (mPushMessageSQLiteHandler.getNotificationCountWithIntranetReferenceID(currentMSGReferenceID, thisAppStudentID) == 0){
                                    // New rows start unread and unsent; account ID and school code
                                    // come from this fragment.
                                    newPushNotifications.add(new PushNotification(appAccountID, thisAppStudentID, schoolCode, currentMSGReferenceID, currentMSGTitle, currentMSGContent, timestamp, PushNotification.STATUS_UNREAD, PushNotification.STATUS_UNSENT, fromModule, moduleRecordID));
                                    GlobalFunction.showLog("i","new push message added to db","new push message added to db");
                                }else {
                                    GlobalFunction.showLog("i", "PushMessageLatestRetrieveTime", "This Notification already exists in DB");

                                }
                            }
                        }
                    }

                        if (!newPushNotifications.isEmpty()){
                            // Inserted as one batch only when something is new.
                            mPushMessageSQLiteHandler.addPushNotificationListToDB(newPushNotifications);
                        }

                        // The newest time is taken from the last array element, so it is saved
                        // even when every message already existed. A JSONException anywhere above
                        // skips both the insert and this save, so the next fetch repeats the same
                        // window. commit writes synchronously, which is fine off the main thread.
                        String latestTime = newPushmessageArray.getJSONObject(newPushmessageSize - 1).getString("notifyDateTime");
                        // set LastRetrieveTime
                        sharedPreferences.edit()
                                .putString(currentAccountPushMessageLatestRetrieveTimekey, latestTime)
                                .commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Runs on the main thread, where endRefesh can update the views.
                endRefesh(view);

            }
        }.execute();
    }

    /**
     * Reloads this student's notifications into the shared list, stops the spinner, and then
     * starts the read-status task. Because the reload happens before that task marks messages
     * read, newly fetched messages are drawn with the unread style until the next reload.
     */
    public void endRefesh(PullToRefreshListView view){
        ArrayList<PushNotification> newNotifications = mPushMessageSQLiteHandler.getAllPushNotification(appStudentID);
        pushNotifications.clear();
        pushNotifications.addAll(newNotifications);
        pushMessageAdapter.notifyDataSetChanged();
        view.onRefreshComplete();
        checkAndUploadIsReadStatus();
        toggleNoMessageView();
        showStudentInfoView();
    }

    /**
     * Binds notification rows from the fragment's shared list. isEnabled returning false makes
     * every row non-clickable as a list item, while the details button inside a row still takes
     * clicks.
     */
    private class PushMessageAdapter extends BaseAdapter {

        private ArrayList<PushNotification> notificationList = new ArrayList<>();

        public PushMessageAdapter(ArrayList<PushNotification> notificationList) {
            // Replaces the initial empty list with the caller's list, sharing it rather than
            // copying it.
            this.notificationList = notificationList;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }


        @Override
        public int getCount() {
            return notificationList.size();
        }

        @Override
        public PushNotification getItem(int position) {
            return notificationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are the notification IDs.
            return getItem(position).getNotificationID();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            pushMessageItemViewHolder viewHolder = null;
            // This local hides the field of the same name and only drives the log line when the
            // last row is bound.
            int currentPosition = position + 1;

            if (currentPosition >= getCount()) {
                GlobalFunction.showLog("i", TAG,"the current position is:"+ position+" and update the notifacation");

            }

            // The view-holder pattern: lookups run only when a row is inflated, and recycled rows
            // reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.push_message_list_item, parent, false);
                viewHolder = new pushMessageItemViewHolder();
                viewHolder.rl_push_message_background = (RelativeLayout) convertView.findViewById(R.id.rl_push_message_background);
                viewHolder.iv_push_message_dot = (ImageView) convertView.findViewById(R.id.iv_push_message_dot);
                viewHolder.tv_push_message_content = (TextView) convertView.findViewById(R.id.tv_push_message_content);
                viewHolder.tv_push_message_time = (TextView) convertView.findViewById(R.id.tv_push_message_time);
                viewHolder.tv_push_message_title = (TextView) convertView.findViewById(R.id.tv_push_message_title);
                viewHolder.v_breakline = convertView.findViewById(R.id.v_breakline);
                viewHolder.b_view_details_button = (Button) convertView.findViewById(R.id.b_view_details_button);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (pushMessageItemViewHolder) convertView.getTag();
            }

            // Any isRead value other than 1 is drawn as unread.
            if (getItem(position).getIsRead()!= 1){
                viewHolder.iv_push_message_dot.setImageDrawable(getResources().getDrawable(R.drawable.icon_unread));
                viewHolder.rl_push_message_background.setBackgroundResource(R.drawable.msg_bg_unread);
            }else{
                viewHolder.iv_push_message_dot.setImageDrawable(getResources().getDrawable(R.drawable.icon_read));
                viewHolder.rl_push_message_background.setBackgroundResource(R.drawable.msg_bg_read);
            }


            String moduleRecordId = getItem(position).getModuleRecordID();
            String fromModule = getItem(position).getFromModule();
            // no linked record: hide the details button; if eNotice: show it
            if(moduleRecordId == null || moduleRecordId.equals("") || moduleRecordId.equals("null")){
                viewHolder.v_breakline.setVisibility(View.GONE);
                viewHolder.b_view_details_button.setVisibility(View.GONE);
            }else if (fromModule.equals("eNotice")){
                viewHolder.v_breakline.setVisibility(View.VISIBLE);
                viewHolder.b_view_details_button.setText(R.string.view_enotice);
                viewHolder.b_view_details_button.setVisibility(View.VISIBLE);
                // The listener is reattached on every bind because rows are recycled; it captures
                // this bind's position. moduleRecordID must parse as an integer. The notice
                // replaces the content of fl_main_container without being added to the back stack.
                viewHolder.b_view_details_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("IntranetNoticeID", Integer.parseInt(getItem(position).getModuleRecordID()));
                        Fragment eNoticeWebView = new ENoticeWebViewFragment();
                        eNoticeWebView.setArguments(bundle);
                        applicationContext.setFragmentTag("enotice_webview");
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.fl_main_container, eNoticeWebView).commit();
                    }
                });
            }else{
                // Linked records from any other module get no button.
                viewHolder.v_breakline.setVisibility(View.GONE);
                viewHolder.b_view_details_button.setVisibility(View.GONE);
            }


            GlobalFunction.showLog("i", TAG,"the current position is:"+ position);
            viewHolder.tv_push_message_content.setText(getItem(position).getNotificationContent());
            viewHolder.tv_push_message_title.setText(getItem(position).getNotificationTitle());
            // Shows the notification time, formatted the same way as the pull-to-refresh label.
            viewHolder.tv_push_message_time.setText(GlobalFunction.formatDate(getItem(position).getTimeStamp(), getActivity(), true, true));

            if(getItem(position).getIsRead()==1){
                GlobalFunction.showLog("i", TAG, "Notification "+ getItemId(position) + " isRead");

            }
            return convertView;
        }
    }

    /**
     * Cached child views of one list row, stored in the row's tag.
     */
    private class pushMessageItemViewHolder {
        RelativeLayout rl_push_message_background;
        ImageView iv_push_message_dot;
        TextView tv_push_message_content;
        TextView tv_push_message_time;
        TextView tv_push_message_title;
        View v_breakline;
        Button b_view_details_button;
    }

}
