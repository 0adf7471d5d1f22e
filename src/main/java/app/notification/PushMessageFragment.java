/*
 * Shows the push message list for one account and student, backed by a local message database and
 * refreshed from the school's intranet API. onCreate loads the account, student and school records
 * and three school flags (category filter, starred, pinned). onCreateView fills the list from
 * stored messages and then calls fetchLatestMessages, which queues an encrypted request.
 * loadMessages picks all or starred rows by selectedTab and categoryId, then hands them to
 * NoticeListAdapter either directly or through its search filter. openModule turns a message's
 * module name into the matching module fragment and swaps it into the main container, and
 * fetchAllMessages queues two to five API requests tracked by one TypedHolder.
 */
package app.notification;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.BackgroundTask;
import app.background.FocusChangeHandler;
import app.background.ModeFilter;
import app.background.ViewUtils;

import com.android.volley.toolbox.ImageLoader;
import app.callback.KeyedCallback;

import app.dispatch.TaskRunnable;

import app.listener.RefreshListener;
import app.audio.AudioPlayer;

import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.FormItem;
import app.model.LocalizedOption;
import app.model.PushMessage;
import app.model.SchoolInfo;
import app.model.SummaryItem;

import app.model2.AppUtils;

import app.epayment.EPaymentFragment;
import com.ralravik.eclass.rensatec.RensaTecSickRecordFragment;
import app.groupmessage.DisagreeListener;
import androidx.appcompat.app.AlertDialog;
import app.holder.SearchViewListener;
import app.holder.TypedHolder;
import app.core.EClassDatabase;
import app.core.PushMessageDb;
import app.core.SurveyDao;
import app.data.AppDataHelper;
import app.dispatch4.JsonModelParser;
import app.request.EClassRequestBuilder;
import app.net.ToolbarHelper;
import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementWebViewFragment;
import com.ralravik.eclass.dropdownlist.DropdownListActivity;
import com.ralravik.eclass.eSurvey.ESurveyWebViewFragment;
import com.ralravik.eclass.eenrolment.EEnrolmentFragment;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.epos.EPOSFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.internal.measurement.s0_2;
import com.google.android.gms.internal.measurement.OutlinedHelpers;
import com.google.android.material.tabs.TabLayout;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its state in public fields. Helper objects such as PushMessageListener, TaskRunnable,
 * NoticeScrollListener and NoticeListAdapter are built with this fragment, and loadMessages casts
 * the adapter's fragmentOrFilter back to this type to reach searchView, adapter and listView.
 */
@SuppressLint("StaticFieldLeak")
public class PushMessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public JSONArray pendingJsonA, pendingJsonB, pendingJsonC, pendingJsonD, pendingJsonE;
    /**
     * Replaced by a new TypedHolder on each fetchAllMessages call; every queued request calls
     * retain on it, and the completion TaskRunnable is attached to it with setObject.
     */
    public TypedHolder loader;
    /**
     * The MyPrefsFile preferences opened in onCreate; fetchLatestMessages reads the last retrieve
     * time for the current user and school, and the forced update date, from here.
     */
    public SharedPreferences prefs;
    public MyApplication app;
    /**
     * Each becomes true only when its school flag (isPushMessageStarredEnabled or
     * isPushMessagePinnedEnabled) equals "1". starredEnabled also decides whether the tab bar is
     * shown, and each flag adds one request to fetchAllMessages.
     */
    public boolean starredEnabled = false, pinnedEnabled = false;

    public AccountInfo account;
    public AppDataHelper apiHelper;
    public BilingualItem student;
    public EClassDatabase accountStore;
    /**
     * SummaryItem entries for the student's typeCode. An entry's order is matched against
     * categoryId, its value is shown when the app language is English and its key otherwise.
     */
    public ArrayList categories;
    /**
     * messages holds the list last loaded for the current tab and category. filteredMessages is
     * the list first read in onCreateView, which is also passed to the adapter.
     */
    public ArrayList messages, filteredMessages;
    public EClassRequestBuilder requestFactory;
    public JsonModelParser sessionHelper;
    public LocalizedOption school;
    /**
     * Read from the AppAccountID and AppStudentID arguments, so both stay 0 when no arguments are
     * given; openModule passes them again to every fragment it opens.
     */
    public int accountId, studentId;
    public ImageLoader imageLoader;
    public PushMessageDb messageStore;
    /**
     * Created in onCreateView. loadMessages refills allItems and, while no search view exists,
     * items; updateEmptyView checks items to decide whether the empty footer shows.
     */
    public NoticeListAdapter adapter;
    public SchoolInfo schoolInfo;
    public String schoolCode;
    public SurveyDao settingsStore;
    public View rootView;
    public RelativeLayout studentInfoView;
    public TextView categoryLabel;
    public View selectedCategoryBar;
    public View categoryPlaceholder;
    public MenuItem searchMenuItem;
    public SearchView searchView;
    public SwipeRefreshLayout swipeRefresh;
    public ListView listView;
    public View emptyFooterView;
    public ImageView leftShadow;

    /**
     * 0 shows all messages; any other value shows only starred ones. Both loadMessages and
     * updateEmptyView branch on this value.
     */
    public int selectedTab = 0;
    /**
     * -1 means no category filter. selectCategory falls back to -1 whenever the requested id
     * matches no loaded category.
     */
    public int categoryId = -1;
    /**
     * True only when the school flag PushMessageCategory equals "1". It shows the filter menu item
     * and adds the category request in fetchAllMessages.
     */
    public boolean filterEnabled = false;

    /**
     * Maps a message's FromModule string to the fragment to open and replaces the main container
     * with it. Most modules also need isModuleEnabled, sometimes under a different key:
     * "SchoolNews" checks "schoolNews", "rensaTecMain" checks "rensaTec", and both enrolment spellings
     * check "eEnrolmentUserView". recordId goes into a module-specific argument key, and
     * "rensaTecMain" ignores it. An unknown or disabled module ends in showPermissionDenied.
     */
    public static void openModule(PushMessageFragment pushMessageFragment, String module, int recordId) {
        Fragment eSurveyWebViewFragment;
        pushMessageFragment.getClass();
        Fragment noFragment = null;
        Bundle bundle;
        // The first branch that matches wins. Each branch builds a Bundle with the account and
        // student ids and, for most modules, puts recordId under the key that module's fragment
        // reads.
        if (module.equals("eNotice") && pushMessageFragment.isModuleEnabled("eNotice")) {
            bundle = new Bundle();
            bundle.putInt("IntranetNoticeID", recordId);
            bundle.putInt("AppAccountID", pushMessageFragment.accountId);
            bundle.putInt("AppStudentID", pushMessageFragment.studentId);
            eSurveyWebViewFragment = new ENoticeWebViewFragment();
            eSurveyWebViewFragment.setArguments(bundle);
        } else if (module.equals("SchoolNews") && pushMessageFragment.isModuleEnabled("schoolNews")) {
            bundle = new Bundle();
            bundle.putInt("moduleRecordId", recordId);
            bundle.putInt("AppAccountID", pushMessageFragment.accountId);
            bundle.putInt("AppStudentID", pushMessageFragment.studentId);
            eSurveyWebViewFragment = new AnnouncementWebViewFragment();
            eSurveyWebViewFragment.setArguments(bundle);
        } else if (module.equals("rensaTecMain") && pushMessageFragment.isModuleEnabled("rensaTec")) {
            bundle = new Bundle();
            bundle.putInt("AppAccountID", pushMessageFragment.accountId);
            bundle.putInt("AppStudentID", pushMessageFragment.studentId);
            Fragment sickRecordFragment = new RensaTecSickRecordFragment();
            sickRecordFragment.setArguments(bundle);
            eSurveyWebViewFragment = sickRecordFragment;
        } else if (module.equals("ePOS") && pushMessageFragment.isModuleEnabled("ePOS")) {
            bundle = new Bundle();
            bundle.putInt("ModuleRecordID", recordId);
            bundle.putInt("AppAccountID", pushMessageFragment.accountId);
            bundle.putInt("AppStudentID", pushMessageFragment.studentId);
            eSurveyWebViewFragment = new EPOSFragment();
            eSurveyWebViewFragment.setArguments(bundle);
        } else if (module.equals("ePayment")) {
            boolean isFromTransactionRecords;
            // A recordId of 0 sets isFromTransactionRecords to true and any other value sets it to
            // false. The flag goes to whichever payment fragment is chosen.
            if (recordId == 0) {
                isFromTransactionRecords = true;
            } else {
                isFromTransactionRecords = false;
            }
            // Nine lookups share one DisagreeListener and the current studentId. An item counts as
            // enabled only when it exists and its recordStatus is 1, the same test isModuleEnabled
            // applies.
            DisagreeListener disagreeListener = new DisagreeListener(pushMessageFragment.app);
            FormItem findFormItem = disagreeListener.findFormItem(pushMessageFragment.studentId, "ePayment");
            FormItem findFormItem2 = disagreeListener.findFormItem(pushMessageFragment.studentId, "ePaymentMultipleTopUp");
            FormItem findFormItem3 = disagreeListener.findFormItem(pushMessageFragment.studentId, "ePaymentTng");
            FormItem findFormItem4 = disagreeListener.findFormItem(pushMessageFragment.studentId, "ePaymentAlipay");
            FormItem findFormItem5 = disagreeListener.findFormItem(pushMessageFragment.studentId, "ePaymentTapAndGo");
            FormItem findFormItem6 = disagreeListener.findFormItem(pushMessageFragment.studentId, "ePaymentFps");
            FormItem findFormItem7 = disagreeListener.findFormItem(pushMessageFragment.studentId, "ePaymentVisaMaster");
            FormItem findFormItem8 = disagreeListener.findFormItem(pushMessageFragment.studentId, "ePaymentWeChat");
            FormItem findFormItem9 = disagreeListener.findFormItem(pushMessageFragment.studentId, "ePaymentMultiple");
            Bundle bundle2;
            // The plain ePayment item takes priority and opens app.epayment.EPaymentFragment with
            // moduleTag 13. The remaining items are checked only when that item is missing or its
            // status is not 1.
            if (findFormItem == null || findFormItem.recordStatus != 1) {
                // Multiple top-up also uses app.epayment.EPaymentFragment, but with moduleTag 14
                // and no extra boolean.
                if (findFormItem2 != null && findFormItem2.recordStatus == 1) {
                    bundle2 = new Bundle();
                    bundle2.putInt("AppAccountID", pushMessageFragment.accountId);
                    bundle2.putInt("AppStudentID", pushMessageFragment.studentId);
                    bundle2.putBoolean("isFromTransactionRecords", isFromTransactionRecords);
                    bundle2.putInt("moduleTag", 14);
                    Fragment ePaymentFragment = new EPaymentFragment();
                    ePaymentFragment.setArguments(bundle2);
                    eSurveyWebViewFragment = ePaymentFragment;
                } else if (findFormItem3 != null && findFormItem3.recordStatus == 1) {
                    bundle2 = new Bundle();
                    bundle2.putInt("AppAccountID", pushMessageFragment.accountId);
                    bundle2.putInt("AppStudentID", pushMessageFragment.studentId);
                    bundle2.putBoolean("isFromTransactionRecords", isFromTransactionRecords);
                    bundle2.putInt("moduleTag", 15);
                    Fragment ePaymentFragment2 = new com.ralravik.eclass.paymentByTng.EPaymentFragment();
                    ePaymentFragment2.setArguments(bundle2);
                    eSurveyWebViewFragment = ePaymentFragment2;
                } else if (findFormItem4 != null && findFormItem4.recordStatus == 1) {
                    bundle2 = new Bundle();
                    bundle2.putInt("AppAccountID", pushMessageFragment.accountId);
                    bundle2.putInt("AppStudentID", pushMessageFragment.studentId);
                    bundle2.putBoolean("isFromTransactionRecords", isFromTransactionRecords);
                    bundle2.putBoolean("isAlipay", true);
                    bundle2.putInt("moduleTag", 16);
                    Fragment ePaymentFragment3 = new com.ralravik.eclass.paymentByTng.EPaymentFragment();
                    ePaymentFragment3.setArguments(bundle2);
                    eSurveyWebViewFragment = ePaymentFragment3;
                } else if (findFormItem5 != null && findFormItem5.recordStatus == 1) {
                    bundle2 = new Bundle();
                    bundle2.putInt("AppAccountID", pushMessageFragment.accountId);
                    bundle2.putInt("AppStudentID", pushMessageFragment.studentId);
                    bundle2.putBoolean("isFromTransactionRecords", isFromTransactionRecords);
                    bundle2.putBoolean("isTapAndGo", true);
                    bundle2.putInt("moduleTag", 17);
                    Fragment ePaymentFragment4 = new com.ralravik.eclass.paymentByTng.EPaymentFragment();
                    ePaymentFragment4.setArguments(bundle2);
                    eSurveyWebViewFragment = ePaymentFragment4;
                } else if (findFormItem6 != null && findFormItem6.recordStatus == 1) {
                    bundle2 = new Bundle();
                    bundle2.putInt("AppAccountID", pushMessageFragment.accountId);
                    bundle2.putInt("AppStudentID", pushMessageFragment.studentId);
                    bundle2.putBoolean("isFromTransactionRecords", isFromTransactionRecords);
                    bundle2.putBoolean("isFps", true);
                    bundle2.putInt("moduleTag", 18);
                    Fragment ePaymentFragment5 = new com.ralravik.eclass.paymentByTng.EPaymentFragment();
                    ePaymentFragment5.setArguments(bundle2);
                    eSurveyWebViewFragment = ePaymentFragment5;
                } else if (findFormItem7 != null && findFormItem7.recordStatus == 1) {
                    bundle2 = new Bundle();
                    bundle2.putInt("AppAccountID", pushMessageFragment.accountId);
                    bundle2.putInt("AppStudentID", pushMessageFragment.studentId);
                    bundle2.putBoolean("isFromTransactionRecords", isFromTransactionRecords);
                    bundle2.putBoolean("isVisaMaster", true);
                    bundle2.putInt("moduleTag", 19);
                    Fragment ePaymentFragment6 = new com.ralravik.eclass.paymentByTng.EPaymentFragment();
                    ePaymentFragment6.setArguments(bundle2);
                    eSurveyWebViewFragment = ePaymentFragment6;
                } else if (findFormItem8 != null && findFormItem8.recordStatus == 1) {
                    bundle2 = new Bundle();
                    bundle2.putInt("AppAccountID", pushMessageFragment.accountId);
                    bundle2.putInt("AppStudentID", pushMessageFragment.studentId);
                    bundle2.putBoolean("isFromTransactionRecords", isFromTransactionRecords);
                    bundle2.putBoolean("isWeChatPay", true);
                    bundle2.putInt("moduleTag", 20);
                    Fragment ePaymentFragment7 = new com.ralravik.eclass.paymentByTng.EPaymentFragment();
                    ePaymentFragment7.setArguments(bundle2);
                    eSurveyWebViewFragment = ePaymentFragment7;
                } else if (findFormItem9 == null || findFormItem9.recordStatus != 1) {
                    eSurveyWebViewFragment = noFragment;
                } else {
                    bundle2 = new Bundle();
                    bundle2.putInt("AppAccountID", pushMessageFragment.accountId);
                    bundle2.putInt("AppStudentID", pushMessageFragment.studentId);
                    bundle2.putBoolean("isFromTransactionRecords", isFromTransactionRecords);
                    bundle2.putBoolean("isMultiplePayment", true);
                    bundle2.putInt("moduleTag", 21);
                    Fragment ePaymentFragment8 = new com.ralravik.eclass.paymentByTng.EPaymentFragment();
                    ePaymentFragment8.setArguments(bundle2);
                    eSurveyWebViewFragment = ePaymentFragment8;
                }
            } else {
                bundle2 = new Bundle();
                bundle2.putInt("AppAccountID", pushMessageFragment.accountId);
                bundle2.putInt("AppStudentID", pushMessageFragment.studentId);
                bundle2.putBoolean("isFromTransactionRecords", isFromTransactionRecords);
                bundle2.putInt("moduleTag", 13);
                Fragment ePaymentFragment9 = new EPaymentFragment();
                ePaymentFragment9.setArguments(bundle2);
                eSurveyWebViewFragment = ePaymentFragment9;
            }
        } else {
            // ESurveyWebViewFragment receives recordId under IntranetSurveyID.
            if (module.equals("eSurvey") && pushMessageFragment.isModuleEnabled("eSurvey")) {
                bundle = new Bundle();
                bundle.putInt("IntranetSurveyID", recordId);
                bundle.putInt("AppAccountID", pushMessageFragment.accountId);
                bundle.putInt("AppStudentID", pushMessageFragment.studentId);
                eSurveyWebViewFragment = new ESurveyWebViewFragment();
                eSurveyWebViewFragment.setArguments(bundle);
            } else {
                // Both the eEnroll and eEnrolment spellings are accepted and gated by the same
                // eEnrolmentUserView item; recordId is passed as EnrolEventID.
                if (!((module.equals("eEnroll") || module.equals("eEnrolment")) && pushMessageFragment.isModuleEnabled("eEnrolmentUserView")))
                    eSurveyWebViewFragment = noFragment;
                else {
                    bundle = new Bundle();
                    bundle.putInt("AppAccountID", pushMessageFragment.accountId);
                    bundle.putInt("AppStudentID", pushMessageFragment.studentId);
                    bundle.putInt("EnrolEventID", recordId);
                    Fragment eEnrolmentFragment = new EEnrolmentFragment();
                    eEnrolmentFragment.setArguments(bundle);
                    eSurveyWebViewFragment = eEnrolmentFragment;
                }
            }
        }
        // A null fragment here means the module name was unknown, the module was disabled, or an
        // ePayment message found no enabled payment item.
        if (eSurveyWebViewFragment != null) {
            // The rensaTec replacement uses the close transition and is never added to the back
            // stack, unlike every other module.
            if (module.equals("rensaTecMain")) {
                FragmentManager fragmentManager = pushMessageFragment.getActivity().getSupportFragmentManager();
                fragmentManager.getClass();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // fragment close transition
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                transaction.replace(R.id.fl_main_container, eSurveyWebViewFragment, null);
                transaction.commit();
                return;
            }
            // All other modules get the shared AppUtils animations and addToBackStack, so pressing
            // back pops the module fragment and returns to this message list.
            FragmentManager fragmentManager2 = pushMessageFragment.getActivity().getSupportFragmentManager();
            fragmentManager2.getClass();
            FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
            AppUtils.setFragmentAnimations(transaction2);
            transaction2.replace(R.id.fl_main_container, eSurveyWebViewFragment, null);
            transaction2.addToBackStack(null);
            transaction2.commit();
            return;
        }
        // showPermissionDenied shows its dialog only while this fragment still has an activity.
        pushMessageFragment.showPermissionDenied();
    }

    /**
     * Attaches the empty-state footer once, fills it for the current tab, and shows it only when
     * the adapter's items are empty. On tab 0 it uses the no-message image, title and pull hint.
     * On other tabs it uses the starred image and title and hides the subtext. The left shadow is
     * hidden while the list is empty and visible otherwise.
     */
    public final void updateEmptyView() {
        View findViewById;
        ImageView imageView;
        TextView textView;
        TextView textView2;
        // Checking the footer count stops the footer being added again on later calls. It is added
        // as not selectable, so tapping it does not trigger list item clicks.
        if (this.listView.getFooterViewsCount() == 0) {
            this.listView.addFooterView(this.emptyFooterView, null, false);
        }
        if (this.emptyFooterView != null) {
            findViewById = this.emptyFooterView.findViewById(R.id.empty_list_item);
            imageView = (ImageView) this.emptyFooterView.findViewById(R.id.empty_list_image);
            textView = (TextView) this.emptyFooterView.findViewById(R.id.empty_list_text);
            textView2 = (TextView) this.emptyFooterView.findViewById(R.id.empty_list_subtext_text);
            if (this.selectedTab == 0) {
                imageView.setImageResource(R.drawable.icon_no_push_message);
                textView.setText(this.app.getString(R.string.no_push_message_title));
                textView2.setText(this.app.getString(R.string.no_push_message_content_pull));
                textView2.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageResource(R.drawable.icon_no_starred_message);
                textView.setText(this.app.getString(R.string.no_push_message_starred_title));
                textView2.setVisibility(View.GONE);
            }
            // The check reads items, the list the adapter displays, not allItems. As a result, a
            // search with no hits also brings up the empty footer.
            if (this.adapter.items.isEmpty()) {
                findViewById.setVisibility(View.VISIBLE);
                this.leftShadow.setVisibility(View.INVISIBLE);
                return;
            }
            findViewById.setVisibility(View.GONE);
            this.leftShadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads the local store through loadMessages, starts a BackgroundTask, clears the badge and
     * notifications, updates the empty footer, and stops the pull-to-refresh spinner.
     */
    public final void reload() {
        loadMessages();
        new BackgroundTask(this, 3).execute(new Void[0]);
        sendBadgeReload();
        updateEmptyView();
        this.swipeRefresh.setRefreshing(false);
    }

    /**
     * Queues one request for push messages newer than the last stored retrieve time. The success
     * handler is a KeyedCallback that receives this fragment and the preference key; errors go to
     * a PushMessageListener.
     */
    public final void fetchLatestMessages() {
        // The key is per user and school. For example, login "abc" at school code "S1" gives
        // PushMessageLatestRetrieveTimeabcS1.
        String retrieveTimeKey = "PushMessageLatestRetrieveTime" + this.account.userLogin + this.schoolCode;
        String latestRetrieveTime = this.prefs.getString(retrieveTimeKey, null);
        // The forced update date is stored as milliseconds and defaults to 0 when absent. Wrapping
        // it in a Date and calling getTime returns the same long.
        long forceUpdateTime = this.prefs.getLong("AppForceUpdatePushMessageDate", 0);
        long time = new Date(forceUpdateTime).getTime();
        Date loginDate = null;
        // The full date-time pattern is tried first, then the date-only one. Parsing with a
        // ParsePosition returns null instead of throwing, so a missing or unreadable stored time
        // leaves loginDate null and the forced-update check is skipped.
        String[] dateFormats = new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        int i = 0;
        // A value holding only a date fails the first pattern and parses with the second. A value
        // matching neither runs both attempts and exits the loop with i at 2.
        while (i < 2) {
            Date parsedDate = latestRetrieveTime == null ? null : new SimpleDateFormat(dateFormats[i], Locale.US).parse(latestRetrieveTime, new ParsePosition(0));
            if (parsedDate == null) {
                i++;
            } else {
                loginDate = parsedDate;
                break;
            }
        }
        // a forced update newer than the last retrieval fetches everything again
        if (loginDate != null && time > loginDate.getTime()) {
            // The replacement string applies only to this request; no preference is written in
            // this method.
            latestRetrieveTime = "0000-00-00 00:00:00";
        }
        // The body comes from buildPushNotificationRequest for this account and time. It is
        // serialized and encrypted by apiHelper, which was built from the app's AES key, and the
        // URL is the school's intranetUrl followed by eclassappapi/index.php.
        JsonObjectRequest request = new JsonObjectRequest(ViewUtils.appendTwoStrings(new StringBuilder(), this.schoolInfo.intranetUrl, "eclassappapi/index.php"), this.apiHelper.encryptRequest(EClassRequestBuilder.buildPushNotificationRequest(this.account, latestRetrieveTime).toString()), new KeyedCallback(2, this, retrieveTimeKey), new PushMessageListener(this, 9));
        // 20 second timeout, one retry, backoff multiplier 1.0; every request in this fragment
        // uses this same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        ToolbarHelper.addToQueue(this.app, request);
    }


    /**
     * Rebuilds the category list and revalidates categoryId, then loads rows for the current tab:
     * tab 0 through messageStore.getMessages, other tabs through a direct starred query. The
     * result replaces the adapter's allItems and is either shown as is or passed through the
     * current search text.
     */
    public final void loadMessages() {
        this.categories = this.messageStore.getCategories(this.student.typeCode);
        // This must run before the queries below, because selectCategory may reset categoryId to
        // -1 when the stored category no longer exists.
        selectCategory(this.categoryId);
        if (this.selectedTab == 0) {
            this.messages = this.messageStore.getMessages(this.student.typeCode, this.categoryId);
        } else {
            PushMessageDb pushMessageDb = this.messageStore;
            int studentCode = this.student.typeCode;
            int selectedCategoryId = this.categoryId;
            // The starred query uses the store's database object directly. It therefore opens the
            // database first and calls releaseAfterBatch after the cursor is closed.
            pushMessageDb.openDatabase();
            ArrayList starredMessages = new ArrayList<>();
            String query = OutlinedHelpers.surrounded(studentCode, "SELECT * FROM push_message WHERE AppStudentID = ", " AND IsStarred = 1");
            // The CategoryID clause is added only when categoryId is 0 or more, so -1 returns
            // starred rows from every category. Rows are ordered pinned first, then by descending
            // TimeStamp.
            Cursor rawQuery = pushMessageDb.database.rawQuery(StringUtils.appendSuffix(selectedCategoryId >= 0 ? query + " AND CategoryID = " + selectedCategoryId : query, " order by IsPinned DESC, TimeStamp DESC "), null);
            if (rawQuery.moveToFirst()) {
                while (true) {
                    // Each row becomes one PushMessage. A cursor with no rows skips the loop and
                    // leaves the list empty.
                    int messageId = rawQuery.getInt(rawQuery.getColumnIndex("MessageID"));
                    String messageSchoolCode = rawQuery.getString(rawQuery.getColumnIndex("SchoolCode"));
                    rawQuery.getInt(rawQuery.getColumnIndex("AppAccountID"));
                    // Title and Content are stored as HTML and are converted to plain text with
                    // line breaks before display.
                    String title = AppUtils.htmlToPlainTextWithBreaks(rawQuery.getString(rawQuery.getColumnIndex("Title")));
                    String content = AppUtils.htmlToPlainTextWithBreaks(rawQuery.getString(rawQuery.getColumnIndex("Content")));
                    // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form and throws
                    // IllegalArgumentException for any other string, including null.
                    Timestamp timestamp = Timestamp.valueOf(rawQuery.getString(rawQuery.getColumnIndex("TimeStamp")));
                    int isRead = rawQuery.getInt(rawQuery.getColumnIndex("isRead"));
                    int isReadStatusSent = rawQuery.getInt(rawQuery.getColumnIndex("isReadStatusSent"));
                    int isDeleted = rawQuery.getInt(rawQuery.getColumnIndex("isDeleted"));
                    int messageCategoryId = rawQuery.getInt(rawQuery.getColumnIndex("CategoryID"));
                    int referenceId = rawQuery.getInt(rawQuery.getColumnIndex("IntranetReferenceID"));
                    String fromModule = rawQuery.getString(rawQuery.getColumnIndex("FromModule"));
                    String moduleRecordId = rawQuery.getString(rawQuery.getColumnIndex("ModuleRecordID"));
                    int recordEntered = rawQuery.getInt(rawQuery.getColumnIndex("HKUSPHRecordEntered"));
                    String attachmentUrl = ToolbarHelper.getStringColumn(rawQuery, "AttachmentUrl");
                    int responseNoted = rawQuery.getInt(rawQuery.getColumnIndex("ResponseNoted"));
                    Date parseDateOrNull = PushMessageDb.parseNullableDate(rawQuery.getString(rawQuery.getColumnIndex("ResponseNotedTime")));
                    int isImportant = rawQuery.getInt(rawQuery.getColumnIndex("IsImportant"));
                    int isStarred = rawQuery.getInt(rawQuery.getColumnIndex("IsStarred"));
                    int isPinned = rawQuery.getInt(rawQuery.getColumnIndex("IsPinned"));
                    String meetingUrl = rawQuery.getString(rawQuery.getColumnIndex("MeetingUrl"));
                    String fileAttachmentUrl = ToolbarHelper.getStringColumn(rawQuery, "FileAttachmentUrl");
                    String fileName = ToolbarHelper.getStringColumn(rawQuery, "FileName");
                    // The student code passed here is the query parameter, not a value read from
                    // the row.
                    starredMessages.add(new PushMessage(messageId, studentCode, messageSchoolCode, referenceId, title, content, timestamp, isRead, isReadStatusSent, isDeleted, fromModule, moduleRecordId, recordEntered, attachmentUrl, responseNoted, parseDateOrNull, isImportant, isStarred, isPinned, meetingUrl, fileAttachmentUrl, fileName, messageCategoryId));
                    if (!rawQuery.moveToNext()) {
                        break;
                    }
                }
            }
            rawQuery.close();
            PushMessageDb.releaseAfterBatch();
            this.messages = starredMessages;
        }
        // The category placeholder shows only when the list is non-empty and its first message has
        // isRead other than 1; an empty list hides it.
        boolean hidePlaceholder = true;
        if (!this.messages.isEmpty() && ((PushMessage) this.messages.get(0)).isRead != 1) {
            hidePlaceholder = false;
        }
        this.categoryPlaceholder.setVisibility(hidePlaceholder ? View.GONE : View.VISIBLE);
        NoticeListAdapter pushMessageAdapter = this.adapter;
        ArrayList arrayList = this.messages;
        // allItems always receives the full loaded list. items is filled directly only while
        // searchView is null, which means the options menu has not been created yet. Otherwise the
        // current query text is applied again through the adapter's ModeFilter.
        pushMessageAdapter.allItems.clear();
        pushMessageAdapter.allItems.addAll(arrayList);
        PushMessageFragment host = (PushMessageFragment) pushMessageAdapter.fragmentOrFilter;
        if (host.searchView == null) {
            pushMessageAdapter.items.clear();
            pushMessageAdapter.items.addAll(arrayList);
            host.adapter.notifyDataSetChanged();
            // The adapter TaskRunnable is posted on the ListView 200 ms after the data change is
            // announced.
            host.listView.postDelayed(new TaskRunnable(pushMessageAdapter, 12), 200L);
            return;
        }
        ((ModeFilter) host.adapter.filter).filter(host.searchView.getQuery().toString());
    }


    /**
     * Starts a fresh TypedHolder with size 0 and calls retain once for each request
     * queued. The delete and noted requests are always sent. The category request is sent only
     * when filterEnabled, the starred request only when starredEnabled, and the pinned request
     * only when pinnedEnabled, so two to five requests go out per call.
     */
    public final void fetchAllMessages() {
        // setSize(0) runs before any retain, so only this call's retains apply to the new holder
        // stored in loader.
        TypedHolder holder = new TypedHolder('\0', 5);
        holder.setSize(0);
        this.loader = holder;
        if (this.filterEnabled) {
            holder.retain();
            String sessionId = MyApplication.getSessionId(this.accountId, this.app);
            EClassRequestBuilder eClassRequestBuilder = this.requestFactory;
            String userLogin = this.account.userLogin;
            String defaultLanguage = "en";
            JSONObject requestParams = ToolbarHelper.createRequestBody(eClassRequestBuilder);
            try {
                JSONObject request = new JSONObject();
                request.put("UserLogin", userLogin);
                // ParLang is "en" only when the app language is English; every other language
                // sends "b5".
                request.put("ParLang", !AppUtils.getAppLanguage().equals("en") ? "b5" : defaultLanguage);
                JSONObject eClassRequest = new JSONObject();
                // If a JSONException occurs while filling this body, it is printed and the request
                // is still encrypted and sent with whatever fields were set.
                eClassRequest.put("RequestMethod", "PushMessageCategory");
                eClassRequest.put("Request", request);
                eClassRequest.put("SessionID", sessionId);
                requestParams.put("eClassRequest", eClassRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject createRequest = this.apiHelper.encryptRequest(requestParams.toString());
            String url = ViewUtils.appendTwoStrings(new StringBuilder(), this.schoolInfo.intranetUrl, "eclassappapi/index.php");
            // Each request pairs its own two PushMessageListener instances, one for success and
            // one for error, told apart only by the number passed with this fragment.
            JsonObjectRequest categoryRequest = new JsonObjectRequest(url, createRequest, new PushMessageListener(this, 1), new PushMessageListener(this, 2));
            categoryRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            ToolbarHelper.addToQueue(this.app, categoryRequest);
        }
        this.loader.retain();
        String sessionId2 = MyApplication.getSessionId(this.accountId, this.app);
        EClassRequestBuilder eClassRequestBuilder2 = this.requestFactory;
        String userLogin2 = this.account.userLogin;
        eClassRequestBuilder2.getClass();
        // The delete request body comes ready-made from buildDeletePushMessageRequest, using the
        // session id and the user login.
        JSONObject requestParams2 = EClassRequestBuilder.buildDeletePushMessageRequest(sessionId2, userLogin2);
        JSONObject createRequest2 = this.apiHelper.encryptRequest(requestParams2.toString());
        String url2 = ViewUtils.appendTwoStrings(new StringBuilder(), this.schoolInfo.intranetUrl, "eclassappapi/index.php");
        JsonObjectRequest deleteRequest = new JsonObjectRequest(url2, createRequest2, new PushMessageListener(this, 5), new PushMessageListener(this, 6));
        deleteRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        ToolbarHelper.addToQueue(this.app, deleteRequest);
        this.loader.retain();
        String sessionId3 = MyApplication.getSessionId(this.accountId, this.app);
        EClassRequestBuilder eClassRequestBuilder3 = this.requestFactory;
        String userLogin3 = this.account.userLogin;
        JSONObject requestParams3 = ToolbarHelper.createRequestBody(eClassRequestBuilder3);
        try {
            JSONObject request2 = new JSONObject();
            request2.put("UserLogin", userLogin3);
            JSONObject eClassRequest2 = new JSONObject();
            // Same envelope as the category request, but with RequestMethod
            // getUserRelatedNotedPushMessage and no ParLang field.
            eClassRequest2.put("RequestMethod", "getUserRelatedNotedPushMessage");
            eClassRequest2.put("Request", request2);
            eClassRequest2.put("SessionID", sessionId3);
            requestParams3.put("eClassRequest", eClassRequest2);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        JSONObject createRequest3 = this.apiHelper.encryptRequest(requestParams3.toString());
        String url3 = ViewUtils.appendTwoStrings(new StringBuilder(), this.schoolInfo.intranetUrl, "eclassappapi/index.php");
        JsonObjectRequest notedRequest = new JsonObjectRequest(url3, createRequest3, new PushMessageListener(this, 3), new PushMessageListener(this, 4));
        notedRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        ToolbarHelper.addToQueue(this.app, notedRequest);
        // The starred request is built the same way, differing only in RequestMethod and its
        // listener pair.
        if (this.starredEnabled) {
            this.loader.retain();
            String sessionId4 = MyApplication.getSessionId(this.accountId, this.app);
            EClassRequestBuilder eClassRequestBuilder4 = this.requestFactory;
            String userLogin4 = this.account.userLogin;
            JSONObject requestParams4 = ToolbarHelper.createRequestBody(eClassRequestBuilder4);
            try {
                JSONObject request3 = new JSONObject();
                request3.put("UserLogin", userLogin4);
                JSONObject eClassRequest3 = new JSONObject();
                eClassRequest3.put("RequestMethod", "getUserRelatedStarredPushMessage");
                eClassRequest3.put("Request", request3);
                eClassRequest3.put("SessionID", sessionId4);
                requestParams4.put("eClassRequest", eClassRequest3);
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            JSONObject createRequest4 = this.apiHelper.encryptRequest(requestParams4.toString());
            String url4 = ViewUtils.appendTwoStrings(new StringBuilder(), this.schoolInfo.intranetUrl, "eclassappapi/index.php");
            JsonObjectRequest starredRequest = new JsonObjectRequest(url4, createRequest4, new PushMessageListener(this, 13), new PushMessageListener(this, 0));
            starredRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            ToolbarHelper.addToQueue(this.app, starredRequest);
        }
        // The pinned request follows the same pattern, with its own RequestMethod and listener
        // pair.
        if (this.pinnedEnabled) {
            this.loader.retain();
            String sessionId5 = MyApplication.getSessionId(this.accountId, this.app);
            EClassRequestBuilder eClassRequestBuilder5 = this.requestFactory;
            String userLogin5 = this.account.userLogin;
            JSONObject requestParams5 = ToolbarHelper.createRequestBody(eClassRequestBuilder5);
            try {
                JSONObject request4 = new JSONObject();
                request4.put("UserLogin", userLogin5);
                JSONObject eClassRequest4 = new JSONObject();
                eClassRequest4.put("RequestMethod", "getUserRelatedPinnedPushMessage");
                eClassRequest4.put("Request", request4);
                eClassRequest4.put("SessionID", sessionId5);
                requestParams5.put("eClassRequest", eClassRequest4);
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
            JSONObject createRequest5 = this.apiHelper.encryptRequest(requestParams5.toString());
            String url5 = ViewUtils.appendTwoStrings(new StringBuilder(), this.schoolInfo.intranetUrl, "eclassappapi/index.php");
            JsonObjectRequest pinnedRequest = new JsonObjectRequest(url5, createRequest5, new PushMessageListener(this, 7), new PushMessageListener(this, 8));
            pinnedRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            ToolbarHelper.addToQueue(this.app, pinnedRequest);
        }
        // When getSize is above zero at this point, this method does not run onComplete itself;
        // the task stays attached to the holder.
        TypedHolder pendingHolder = this.loader;
        TaskRunnable onComplete = new TaskRunnable(this, 11);
        pendingHolder.setObject(onComplete);
        // nothing pending: run the completion task right away
        if (pendingHolder.getSize() <= 0) {
            onComplete.run();
        }
    }

    /**
     * A module counts as enabled only when a form item exists for this studentId and name with
     * recordStatus 1; a missing item means disabled. Each call builds a new DisagreeListener over
     * the app.
     */
    public final boolean isModuleEnabled(String moduleName) {
        FormItem formItem = new DisagreeListener(this.app).findFormItem(this.studentId, moduleName);
        return formItem != null && formItem.recordStatus == 1;
    }

    /**
     * Sends a local ReloadBadge broadcast with PushMessage set to "0", then cancels every
     * notification this app has posted. Both reload and onDestroyView call it.
     */
    public final void sendBadgeReload() {
        LocalBroadcastManager.getInstance(this.app).sendBroadcast(new Intent("ReloadBadge").putExtra("PushMessage", "0"));
        ((NotificationManager) this.app.getSystemService("notification")).cancelAll();
    }

    /**
     * Finds the category whose order equals selectedId. For -1, or an id with no match, it clears
     * categoryId to -1 and hides the bar. For a match it stores the id and shows the
     * selected-category text followed by the localized label. Example: with categories ordered 2
     * and 5, selectCategory(5) shows the second label, and selectCategory(9) resets to -1.
     */
    public final void selectCategory(int selectedId) {
        SummaryItem summaryItem;
        Iterator it = this.categories.iterator();
        while (true) {
            if (!it.hasNext()) {
                summaryItem = null;
                break;
            }
            // The loop stops at the first match, so if two categories share an order value the
            // earlier one is used.
            summaryItem = (SummaryItem) it.next();
            if (selectedId == summaryItem.order) {
                break;
            }
        }
        if (selectedId == -1 || (selectedId != -1 && summaryItem == null)) {
            this.categoryId = -1;
            this.selectedCategoryBar.setVisibility(View.GONE);
            return;
        }
        this.categoryId = selectedId;
        TextView textView = this.categoryLabel;
        String label = getString(R.string.push_message_category_selected);
        summaryItem.getClass();
        textView.setText(label + (AppUtils.getAppLanguage().equals("en") ? summaryItem.value : summaryItem.key));
        this.selectedCategoryBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a dialog with a title and message and no buttons. getActivity returns null once the
     * fragment is detached, and then nothing is shown.
     */
    public final void showPermissionDenied() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(this.app.getString(R.string.permission_denied_title));
            alertDialogBuilder.setMessage(this.app.getString(R.string.permission_denied));
            alertDialogBuilder.create().show();
        }
    }

    /**
     * Item id 1 is the Copy entry added in onCreateContextMenu. It puts the long-pressed row's
     * title, content and time on the clipboard, separated by blank lines; for example, title T,
     * content C and time X give "T\n\nC\n\nX". Every id, including 1, then goes to the superclass.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 1) {
            View view = ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).targetView;
            TextView textView = (TextView) view.findViewById(R.id.tv_push_message_time);
            TextView textView2 = (TextView) view.findViewById(R.id.tv_push_message_title);
            TextView textView3 = (TextView) view.findViewById(R.id.tv_push_message_content);
            Context context = getContext();
            getContext();
            ((ClipboardManager) context.getSystemService("clipboard")).setText(((Object) textView2.getText()) + "\n\n" + ((Object) textView3.getText()) + "\n\n" + ((Object) textView.getText()));
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Reads the ids from the arguments, opens the local stores, and loads the account, student,
     * school and parent records. getAccount must return an account for accountId, since its
     * schoolCode is read right away. The school must also load before the category flag is read
     * from schoolInfo.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.accountId = arguments.getInt("AppAccountID");
            this.studentId = arguments.getInt("AppStudentID");
            arguments.getBoolean("IsFromGCM");
            // Writing false back into the argument bundle means a fragment recreated from the same
            // arguments reads IsFromGCM as false.
            arguments.putBoolean("IsFromGCM", false);
        }
        MyApplication application = (MyApplication) getActivity().getApplicationContext();
        this.app = application;
        this.apiHelper = new AppDataHelper(application.getAesKey());
        this.accountStore = new EClassDatabase(getActivity());
        this.messageStore = new PushMessageDb(getActivity(), 3);
        this.imageLoader = AudioPlayer.getInstance(this.app).imageLoader;
        this.sessionHelper = new JsonModelParser(12);
        this.requestFactory = new EClassRequestBuilder();
        this.prefs = this.app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        this.settingsStore = new SurveyDao(this.app, 1);
        this.account = this.accountStore.getAccount(this.accountId);
        this.schoolCode = this.account.schoolCode;
        this.student = this.accountStore.getStudent(this.studentId);
        this.schoolInfo = this.accountStore.getSchoolByCode(this.schoolCode);
        this.school = this.accountStore.getParent(this.accountId);
        String enabled = "1";
        // Comparing with "1" first makes a missing flag read as false. This flag is looked up by
        // schoolInfo.schoolCode, while the starred and pinned flags use account.schoolCode.
        this.filterEnabled = enabled.equals(this.settingsStore.getSchoolFlag(this.schoolInfo.schoolCode, "PushMessageCategory"));
        String schoolFlag = this.settingsStore.getSchoolFlag(this.account.schoolCode, "isPushMessageStarredEnabled");
        if (schoolFlag != null && schoolFlag.equals(enabled)) {
            this.starredEnabled = true;
        }
        schoolFlag = this.settingsStore.getSchoolFlag(this.account.schoolCode, "isPushMessagePinnedEnabled");
        if (schoolFlag != null && schoolFlag.equals(enabled)) {
            this.pinnedEnabled = true;
        }
    }

    /**
     * Adds a single item with id 1 titled Copy, coloured send_button_color across the whole title
     * by a ForegroundColorSpan. onContextItemSelected matches on this id.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.add(0, 1, 0, R.string.copy);
        MenuItem item = contextMenu.getItem(0);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.copy));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.send_button_color)), 0, spannableString.length(), 0);
        item.setTitle(spannableString);
    }

    /**
     * Inflates the menu, shows the filter item only when filterEnabled is true, and places a
     * custom search view layout in the search item. Once searchView is set, loadMessages sends
     * list updates through the adapter's filter instead of filling items directly.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.push_message_menu, menu);
        menu.findItem(R.id.filter).setVisible(this.filterEnabled);
        this.searchMenuItem = menu.findItem(R.id.search);
        this.searchMenuItem.setActionView(R.layout.school_search_view);
        RelativeLayout relativeLayout = (RelativeLayout) this.searchMenuItem.getActionView();
        this.searchView = (SearchView) relativeLayout.findViewById(R.id.search_view);
        this.searchView.setBackgroundResource(R.drawable.dc2_search_bar_bg);
        this.searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        TextView searchText = (SearchView.SearchAutoComplete) this.searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(this.app.getResources().getColor(R.color.white, null));
        searchText.setHint(getString(R.string.search));
        searchText.setCursorVisible(true);
        // Query text changes go to a RefreshListener, focus changes to a FocusChangeHandler, and
        // expand and collapse of the item to a SearchViewListener, each built with this fragment.
        this.searchView.setOnQueryTextListener(new RefreshListener(this, 14));
        this.searchView.setOnQueryTextFocusChangeListener(new FocusChangeHandler(this, 2));
        this.searchMenuItem.setOnActionExpandListener(new SearchViewListener(this, 2));
    }

    /**
     * Inflates the layout, shows the tab bar only when starred messages are enabled, and fills the
     * student header. It binds the list to a NoticeListAdapter over the locally stored messages
     * and ends with fetchLatestMessages, so cached rows are on screen before the server request is
     * queued.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        TabLayout tabLayout;
        this.rootView = layoutInflater.inflate(R.layout.fragment_push_message_new, viewGroup, false);
        Toolbar toolbar = (Toolbar) this.rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.push_message));
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);
        tabLayout = (TabLayout) this.rootView.findViewById(R.id.tabs);
        if (this.starredEnabled) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addOnTabSelectedListener(new PushMessageTabListener(this, 0));
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.push_message_swipe_refresh);
        this.listView = (ListView) this.rootView.findViewById(R.id.lv_push_message_list);
        // The footer is inflated without a parent and is attached to the list only by
        // updateEmptyView.
        this.emptyFooterView = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item_new, null);
        this.studentInfoView = (RelativeLayout) this.rootView.findViewById(R.id.push_message_student_info_view);
        this.categoryLabel = (TextView) this.rootView.findViewById(R.id.tv_selected_category);
        this.categoryPlaceholder = this.rootView.findViewById(R.id.tv_selected_category_placeholder);
        this.selectedCategoryBar = this.rootView.findViewById(R.id.ll_selected_category);
        this.leftShadow = (ImageView) this.rootView.findViewById(R.id.iv_left_shadow);
        this.selectedCategoryBar.setVisibility(View.GONE);
        ImageView imageView = (ImageView) this.studentInfoView.findViewById(R.id.iv_student_image);
        TextView textView = (TextView) this.studentInfoView.findViewById(R.id.tv_student_name);
        TextView textView2 = (TextView) this.studentInfoView.findViewById(R.id.tv_class_name);
        textView.setText(this.student.getLocalizedTitle());
        textView2.setText(this.student.getLocalizedName());
        // The photo loads only when detailEn is non-empty. Its URL is intranetUrl followed by
        // detailEn, a placeholder shows while loading, and Glide's disk cache is turned off for
        // it.
        if (student.detailEn != null && !student.detailEn.isEmpty()) {
            Glide.with((MyApplication) getActivity().getApplicationContext()).load(schoolInfo.intranetUrl + student.detailEn).placeholder(R.drawable.loading).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(imageView);
        }
        String apiBaseUrl = this.schoolInfo.intranetUrl;
        String photoPath = this.student.detailEn;
        this.listView.setOnScrollListener(new NoticeScrollListener(this, 0));
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeResources(R.color.loading_color_1, R.color.loading_color_2, R.color.loading_color_3, R.color.loading_color_4);
        registerForContextMenu(this.listView);
        // categoryId still holds -1 unless it was changed earlier, the same no-filter value
        // selectCategory falls back to.
        this.categories = this.messageStore.getCategories(this.student.typeCode);
        this.filteredMessages = this.messageStore.getMessages(this.student.typeCode, this.categoryId);
        this.adapter = new NoticeListAdapter(this, this.filteredMessages);
        // messages is set to the same list object that was handed to the adapter.
        this.messages = this.filteredMessages;
        this.listView.setAdapter(this.adapter);
        updateEmptyView();
        fetchLatestMessages();
        return this.rootView;
    }

    /**
     * Clears the badge and all notifications again once the view is torn down.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        sendBadgeReload();
    }

    /**
     * Home opens the navigation drawer. The filter item opens DropdownListActivity with an "all"
     * entry followed by one localized label per category, preselecting the entry for the current
     * categoryId. Every item, handled or not, is then passed to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            ((MainActivity) getActivity()).openDrawer();
            return true;
        } else if (menuItem.getItemId() == R.id.filter) {
            ArrayList arrayList = new ArrayList(this.categories);
            ArrayList categoryNames = new ArrayList();
            categoryNames.add(getString(R.string.push_message_category_all));
            int selectedPosition = 0;
            int index = 0;
            while (index < arrayList.size()) {
                SummaryItem summaryItem = (SummaryItem) arrayList.get(index);
                summaryItem.getClass();
                categoryNames.add(AppUtils.getAppLanguage().equals("en") ? summaryItem.value : summaryItem.key);
                // The list position is index + 1 because "all" sits at 0. For example, categories
                // ordered 4 and 7 with categoryId 7 give position 2; no match leaves it at 0.
                selectedPosition = this.categoryId == ((SummaryItem) arrayList.get(index)).order ? index + 1 : selectedPosition;
                index++;
            }
            Activity activity = requireActivity();
            s0_2 listener = new s0_2(10, this, arrayList);
            // The names, the position and the s0_2 callback built over the copied category list
            // are passed through static fields of DropdownListActivity, so they must be set before
            // startActivity.
            DropdownListActivity.items = categoryNames;
            DropdownListActivity.selectedPosition = selectedPosition;
            DropdownListActivity.pendingCallback = listener;
            activity.startActivity(new Intent(activity, DropdownListActivity.class));
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Each time the fragment resumes, MainActivity is asked to check its navigation item with the
     * arguments 1 and 0.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(1, 0);
    }

    /**
     * A pull only starts fetchLatestMessages. reload is the method in this class that turns the
     * spinner off.
     */
    @Override
    public final void onRefresh() {
        fetchLatestMessages();
    }
}
