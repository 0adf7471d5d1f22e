/*
 * Builds the list of forwarding targets once, in onCreate. The ids come from the arguments, and
 * the user's groups at the school come from the message_group table. A header marker plus those
 * groups go into items, minus the group whose groupId equals groupMessageId. onCreateView hands
 * items to a BatchAdapter and routes send-button taps to a click handler that receives this
 * fragment. forwardMessage sends one JSON request per call through the ChatSocket obtained at the
 * end of onCreate, and compares its group against selectedGroups, so callers must pass the same
 * MessageGroup instances that selectedGroups holds.
 */
package app.groupmessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background.ClickHandler;
import app.background.FocusChangeHandler;
import app.background.ViewUtils;
import app.core.EClassDatabase;
import app.core.EClassDatabaseHelper;
import app.core.GroupMessageDao;
import app.core.SurveyDao;
import app.data.AppDataHelper;
import app.dispatch4.ImageHelper;
import app.holder.SearchViewListener;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import app.model.ReportRecord;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.core.TaskHolder;
import app.ui.ActivityHelper;
import androidx.core.view.ViewCompat;

import com.ralravik.eclass.R;
import com.ralravik.eclass.digitalchannels.BatchAdapter;
import com.ralravik.eclass.digitalchannels.ChannelMultiHandler;
import com.ralravik.eclass.includes.MyApplication;
import com.google.android.gms.internal.measurement.OutlinedHelpers;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's message groups as targets for forwarding one stored message, then sends that
 * message over ChatSocket. The activity closes with a result once the send condition in
 * forwardMessage is met.
 */
public class ForwardGroupFragment2 extends Fragment
{
      public SearchView searchView;
      public MyApplication app;
      public GroupUserInfo appUser;
      public SchoolInfo school;
      public int appUserInfoId;
      public int selectedAppGroupMessageId;
      public int groupMessageId;
      public ReportRecord message;
      public GroupMessageDao messageDb;
      public EClassDatabase accountDb;
      public ArrayList items;
      public ArrayList filteredItems;
      public ImageHelper imageHelper;
      public BatchAdapter adapter;

      //control
      public FloatingActionButton sendButton;

      public ArrayList selectedGroups;//contain the selected groups
      public ChatSocket sender;
      @Override public void onCreate(Bundle savedInstances)
      {
            super.onCreate(savedInstances);
            setHasOptionsMenu(true);

            // Without arguments the three ids keep their default of 0, and the lookups below run
            // with 0. The keys are read with this exact capitalisation.
            if (getArguments() != null)
            {
                  appUserInfoId = getArguments().getInt("appUserInfoID");
                  selectedAppGroupMessageId = getArguments().getInt("selectedAppGroupMessageID");
                  groupMessageId = getArguments().getInt("groupMessageID");
            }

            app = (MyApplication) getContext().getApplicationContext();
            messageDb = new GroupMessageDao(app, 1);
            accountDb = new EClassDatabase(app);
            // The user must be loaded before the school, because the school lookup and the
            // stored-value read below both use appUser.schoolCode.
            appUser = messageDb.findUserInfoById(appUserInfoId);
            school = accountDb.getSchoolByCode(appUser.schoolCode);
            String apiDomain = MyApplication.apiDomain;
            TaskHolder.initializeInstance2(new EClassDatabaseHelper(app));
            String use_local_api = AppUtils.getStoredValue(app, "groupMessageApiPath", appUser.schoolCode, appUser.intranetUserId);
             if(use_local_api.equals(""))
            {
                  apiDomain = MyApplication.apiDomain;
            }
            apiDomain = MyApplication.apiDomain;

            // Check messageGroup show one-to-one
            String showOneToOne = new SurveyDao(app, 1).getSchoolFlag(appUser.schoolCode, "GroupMessage_ShowOneToOne");
            message = messageDb.getMessageById(selectedAppGroupMessageId);

            if(showOneToOne != null && showOneToOne.equals("1"))
            {

            }

            items = new ArrayList();
            filteredItems = new ArrayList();
            selectedGroups = new ArrayList();
            imageHelper = new ImageHelper(10);
            items.clear();

            // load the user's non-archived groups, newest message first
            String schoolCode = school.schoolCode;
            int userInfoId = appUser.id;
            messageDb.openDatabase();
            ArrayList groups = new ArrayList();
            // Picks the name column used as the secondary sort key. A language string containing
            // "en", such as "en-US", selects GroupEnglishName; any other selects GroupChineseName.
            String nameColumn = AppUtils.getAppLanguage().contains("en") ? "GroupEnglishName" : "GroupChineseName";
            // The column name is concatenated rather than bound because SQL parameters can only
            // stand for values; it is always one of the two literals chosen above. strftime('%s',
            // ...) turns LatestMessageDate into a count of seconds for the main sort, and groups
            // with equal dates fall back to name order.
            String query = ViewUtils.concat(new StringBuilder("SELECT * FROM message_group WHERE SchoolCode = ? AND AppUserInfoID = ? AND GroupApiVersion != '1' AND IsArchive = '0' ORDER BY strftime('%s', LatestMessageDate) DESC, "),
                        nameColumn, " ASC");
            // The two placeholders are bound in order, both as strings: school code first, then
            // the user's id.
            Cursor cursor = messageDb.database.rawQuery(query, new String[] {String.valueOf(schoolCode), String.valueOf(userInfoId)});
            // An empty result makes moveToFirst return false, which leaves groups empty.
            if (cursor.moveToFirst())
            {
                  do
                  {
                        int appMessageGroupId = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"));
                        String chineseName = cursor.getString(cursor.getColumnIndex("GroupChineseName"));
                        String englishName = cursor.getString(cursor.getColumnIndex("GroupEnglishName"));
                        int groupId = cursor.getInt(cursor.getColumnIndex("GroupID"));
                        Date latestMessageDate = GroupMessageDao.parseDate(cursor.getString(cursor.getColumnIndex("LatestMessageDate")));
                        int communicationMode = cursor.getInt(cursor.getColumnIndex("CommunicationMode"));
                        int groupType = cursor.getInt(cursor.getColumnIndex("GroupType"));
                        int groupApiVersion = cursor.getInt(cursor.getColumnIndex("GroupApiVersion"));
                        int groupUserType = cursor.getInt(cursor.getColumnIndex("GroupUserType"));
                        int isAllowMemberReply = cursor.getInt(cursor.getColumnIndex("IsAllowMemberReply"));
                        int isArchive = cursor.getInt(cursor.getColumnIndex("IsArchive"));
                        int allowReplyTime = cursor.getInt(cursor.getColumnIndex("AllowReplyTime"));
                        // userInfoId and schoolCode are taken from the query's own parameters, not
                        // read from the row; every other field comes from the row.
                        groups.add(new MessageGroup(appMessageGroupId, chineseName, englishName, groupId, latestMessageDate, userInfoId, schoolCode,
                                    communicationMode, groupType, groupApiVersion, groupUserType, isAllowMemberReply, isArchive, allowReplyTime));
                  } while (cursor.moveToNext());
            }
            // The cursor reads from the database opened by openDatabase, so it is closed before
            // GroupMessageDao.release.
            cursor.close();
            GroupMessageDao.release();

            // The "groupTitleUse" string goes in only when at least one group was found. So items
            // mixes one String marker with MessageGroup objects, and an empty query leaves items
            // empty.
            if (groups.size() > 0)
            {
                  items.add("groupTitleUse");
                  items.addAll(groups);
            }
            // Drops the first MessageGroup whose groupId equals groupMessageId, the id later sent
            // as ForwardAttachmentGroupID. The break is needed because remove shifts later
            // elements down. Example: items ["groupTitleUse", group 5, group 7] with
            // groupMessageId 7 removes index 2; the marker stays even if that was the only group.
            for (int i = 0; i < items.size(); i++) if(items.get(i) instanceof MessageGroup && ((MessageGroup) items.get(i)).groupId == groupMessageId )
            {
                  items.remove(i);
                  break;
            }
            filteredItems.clear();
            // filteredItems starts as a copy of items that holds the same element objects.
            filteredItems.addAll(items);

            // forwardMessage sends through this sender and takes its user from sender.userInfo.
            sender = ChatSocket.getInstance(appUser, app);
      }
      @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
      {
            inflater.inflate(R.menu.group_message_list_menu_item, menu);
            // The shared menu resource also holds a mute item, which is hidden here; only the
            // search item is shown.
            MenuItem muteMenu = menu.findItem(R.id.group_mute); muteMenu.setVisible(false);
            MenuItem searchItem = menu.findItem(R.id.search); searchItem.setVisible(true);
            searchItem.setActionView(R.layout.school_search_view);

            // The cast needs the root of school_search_view to be a RelativeLayout that holds the
            // SearchView with id search_view.
            RelativeLayout vg = (RelativeLayout) searchItem.getActionView();
            searchView = (SearchView) vg.findViewById(R.id.search_view);
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // set search view text and hint color
             SearchView.SearchAutoComplete editText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            editText.setHint(app.getResources().getString(R.string.search));
            editText.setHintTextColor(app.getResources().getColor(R.color.white));
            editText.setTextColor(app.getResources().getColor(R.color.white));
            searchView.setBackgroundResource(R.drawable.dc2_search_bar_bg);

            // set cursor color & visible
            editText.setCursorVisible(true);
            // Writes TextView's private mCursorDrawableRes field by reflection to set the cursor
            // drawable. Any exception, such as the field not existing, is caught and printed, and
            // the cursor keeps its default look.
            try {

                  Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                  f.setAccessible(true);
                  f.set(editText, R.drawable.enotice_search_cursor_color);

            } catch (Exception ignored) {
                  ignored.printStackTrace();
            }
            // Query text, focus and expand events go to helper objects that each receive this
            // fragment.
            searchView.setOnQueryTextListener(new AppDataHelper(this, 3));

            searchView.setOnQueryTextFocusChangeListener(new FocusChangeHandler(this, 9));
            searchItem.setOnActionExpandListener(new SearchViewListener(this, 7));

      }
      @Override public boolean onOptionsItemSelected(MenuItem item)
      {
            switch (item.getItemId())
            {
                  case android.R.id.home:
                        getActivity().onBackPressed();
                        return true;
                  // Returning true marks a tap on the search item as handled.
                  case R.id.search:
                        return true;
                  default:
                        return super.onOptionsItemSelected(item);
            }
      }
      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstances)
      {
            View view = inflater.inflate(R.layout.fragment_send_forward_group, viewGroup, false);
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            sendButton = (FloatingActionButton) view.findViewById(R.id.send_chat_button);
            AppBarLayout appBar = (AppBarLayout) view.findViewById(R.id.general_app_bar);

            toolbar.setTitle(getString(R.string.item_target_delivery));
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            // getSupportActionBar below returns the toolbar installed here, so this call must come
            // first.
            activity.setSupportActionBar(toolbar);
            ActivityHelper.setupAppBar(getActivity(), appBar);

            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // set recycler view
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            ViewCompat.setOnApplyWindowInsetsListener(recyclerView, new ChannelMultiHandler(4));
            ViewCompat.setOnApplyWindowInsetsListener(sendButton, new ChannelMultiHandler(3));

            // The adapter gets items itself, not filteredItems, along with the application, the
            // DAO, the user and this fragment.
            adapter = new BatchAdapter(2);
            adapter.urls = items;
            adapter.items = app;
            adapter.store = messageDb;
            adapter.host = appUser;
            adapter.fileNames = this;
            recyclerView.setAdapter(adapter);

            // Send taps go to a ClickHandler that receives this fragment.
            sendButton.setOnClickListener(new ClickHandler(this,19));
            return view;
      }

// method to forword message
      public void forwardMessage(ReportRecord message, String file1, String file1Capture, MessageGroup group)
      {
            new TaskHolder(0, false);

            // This local appUser shadows the field and comes from the socket's userInfo.
            GroupUserInfo appUser = (GroupUserInfo) sender.userInfo;
            JSONObject jsonSender = new JSONObject();

            // If UTF-8 encoding fails, content falls back to the raw label and sign stays false,
            // so Base64Encoded goes out as 0. Example: label "Hi" encodes to "SGk=", and
            // Base64.DEFAULT also appends a line break.
            String content = ""; boolean sign = false;

            // coding the string
           try {   content = Base64.encodeToString(message.label.getBytes("UTF-8"), Base64.DEFAULT); sign = true; } catch (UnsupportedEncodingException e) {   e.printStackTrace(); content = message.label;}

            Date email = message.date;
            // The date is formatted in the default locale and time zone with the pattern
            // yyyy-MM-dd HH:mm:ss and sent as ForwardDateInput.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat date= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String d = date.format(email).toString();
            // Level 1 gives IsFirstForward 0; any other level, such as 2, gives 1.
            int isFirst = message.level == 1 ? 0 : 1;
            // If a put throws, the exception is printed and the object built so far is still sent
            // below.
            try {
                  jsonSender.put("RequestMethod", "saveGroupMessageWithAttachmentByWebSocket");
                  jsonSender.put("SchoolCode", appUser.schoolCode);
                  jsonSender.put("GroupID", group.groupId);
                  jsonSender.put("IntranetUserID", appUser.intranetUserId);
                  jsonSender.put("RecordType", message.note);
                  jsonSender.put("Content", content);
                  jsonSender.put("Base64Encoded", sign ? 1 : 0);
                  jsonSender.put("AttachmentData", file1);
                  jsonSender.put("AttachmentDataExt", file1Capture);
                  // ForwardStatus 1 and LastMsgID 0 are the same on every forward.
                  jsonSender.put("ForwardStatus", 1);
                  jsonSender.put("ForwardAttachmentMessageID", message.kind);
                  jsonSender.put("ForwardAttachmentGroupID", groupMessageId);
                  jsonSender.put("ForwardDateInput", d);
                  jsonSender.put("LastMsgID", 0);
                  jsonSender.put("IsFirstForward", isFirst);

            } catch (JSONException e) {  e.printStackTrace();}

            // finish once the message for the last selected group is sent
            if(sender.send(jsonSender.toString())  && group == OutlinedHelpers.fromEnd(selectedGroups, 1 ))
            {
                  // send is evaluated before the group test, so every call sends. Only a call
                  // whose send succeeded and whose group matches closes the screen. == compares
                  // identity, so the group must be the very object held in selectedGroups.
                  Intent intent = new Intent();
                  intent.putExtra("numberOfForwardGroup", selectedGroups.size());
                  // Example: three selected groups give numberOfForwardGroup 3 and selectGroupID
                  // -1; a single group with groupId 42 gives 1 and 42.
                  if(selectedGroups.size() > 1)
                        intent.putExtra("selectGroupID", -1);
                  else
                        intent.putExtra("selectGroupID", group.groupId);

                  // The result is set before finish so the launching activity receives it.
                  getActivity().setResult(Activity.RESULT_OK, intent);
                  getActivity().finish();
            }

      }

}
