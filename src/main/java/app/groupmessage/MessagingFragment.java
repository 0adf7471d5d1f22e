/*
 * Shows one message group's conversation and keeps it in step with a local message database and a
 * shared chat socket. onCreate loads the user, member and group rows for the ids in the fragment
 * arguments, asks the server for the sticker list and builds the adapter. onCreateView and
 * onViewCreated then bind the views, start BackgroundTask and connect the socket. onRetry reads
 * rows newer than the last shown MessageID and passes them to appendMessages, which pairs each
 * record with its sender and local attachment path in messageItems, the list behind the adapter.
 * Text, image and file sends all end in sendMessage, which carries replyMessageId and then clears
 * it.
 */
package app.groupmessage;

import com.android.volley.DefaultRetryPolicy;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.chatboxview.ChatBoxView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.eSurvey.SurveyHolder;
import com.ralravik.eclass.groupmessage.GroupMessageImageActivity;
import com.ralravik.eclass.groupmessage.MessageGroupInfoActivity;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.sticker.AddStickerPackActivity;
import com.google.android.gms.internal.measurement.OutlinedHelpers;

import app.background.BackgroundTask;
import app.background.DialogClickListener;
import app.reader.ui.ClickDispatcher;
import app.media.TaskHelper;
import app.media.TextBuilder;
import app.data.AppDataHelper;
import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.core.SurveyDao;
import app.dispatch3.SwitchDispatcher;
import net.ErrorListener;
import app.net.ToolbarHelper;
import app.holder.TypedHolder;
import app.dispatch4.ImageHelper;
import com.ralravik.eclass.includes.audio.SharedMediaPlayer;
import app.model.GroupMember;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import app.model.ReportRecord;
import app.model.SchoolInfo;
import app.model.UiUtils;
import album.AlbumPickerState;
import app.util.ActionReceiver;
import app.audio.AudioPlayer;
import app.audio.AudioRecorder;
import app.request.EClassRequestBuilder;
import app.review.ClickHandler;
import app.compat.ShapeAppearanceBuilder;
import app.sticker.dialog.DialogDismissListener;
import app.sticker.dialog.StickerPackButtonListener;
import task.ForwardRunnable;
import app.util.StringUtils;
import app.ui.TaskHolder;
import app.model2.AppUtils;
import watcher.InputTextWatcher;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.Map;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener of the message adapter, the chat socket and several
 * stickerLoader fields, so list changes, socket events and loader results arrive in the overridden
 * methods below on this one instance.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MessagingFragment extends Fragment implements ListUpdateCallback, ResultListener, ViewStateCallback {

    /**
     * Code that runs raw queries or transactions calls openDatabase first and the static
     * GroupMessageDao.release() afterwards; every block in this class that calls openDatabase also
     * releases it before returning.
     */
    public GroupMessageDao database;
    public SurveyHolder stickerSelector;
    public GroupUserInfo currentUser;
    /**
     * Set from the fragment arguments in onCreate; appAccountId is later used to fetch the session
     * id and is forwarded to the group info screen.
     */
    public int appUserInfoId;
    public int appAccountId;
    public MessagingFragment currentFragment;
    /**
     * Key passed to getMessageGroupById, both in onCreate and whenever the group row is reloaded
     * in onResume and onGroupUpdated.
     */
    public int appMessageGroupId;
    public MessageGroup currentGroup;
    /**
     * Cleared by scrollToMessage while it jumps to a quoted message, and set back to true if that
     * jump throws.
     */
    public boolean autoScroll = true;
    public GroupMember currentMember;
    /**
     * Set to false alongside each stickerPanel hide in the menu and option handlers.
     */
    public Boolean menuOpen = false;
    /**
     * Holds ChatItemInfo entries (record, sender info, attachment path), oldest first.
     * appendMessages adds at the end, prependMessages inserts older pages at the front, and each
     * change is handed to the adapter with setItems before notifyDataSetChanged.
     */
    public ArrayList messageItems;
    /**
     * Set by the image viewer result (request code 3) just before sendText, which then builds an
     * "I" record from pendingBitmap; cleared once a send succeeds.
     */
    public Boolean imageSelected = false;
    /**
     * Becomes true on the first onRetry pass. From then on, appendMessages without scrolling shows
     * the incoming-message banner.
     */
    public boolean historyLoaded = false;
    public MyApplication app;
    public RecyclerView messageRecycler;
    public GroupMessageAdapter messageAdapter;

    public ChatBoxView chatBox;
    public SchoolInfo userSettings;
    public TextView inputEditText;
    /**
     * Decoded and EXIF-rotated image waiting to be sent; sendText encodes it to Base64 and
     * sendMessage drops it after a successful send.
     */
    public Bitmap pendingBitmap;
    public GridLayoutManager gridLayoutManager;
    /**
     * Path handed to the image viewer by openImageViewer. On API 29+ a path containing "cache" is
     * deleted when the viewer returns or is cancelled, and the field is then reset to null.
     */
    public String pendingAttachmentPath;
    public ProgressBar progressBar;
    public TextView incomingMessageText;
    public RelativeLayout attachmentContainer;
    /**
     * Zero means the next message is not a reply. Every ReportRecord built here takes this value,
     * and sendMessage resets it to 0 and hides the reply preview whether or not the socket
     * accepted the send.
     */
    public int replyMessageId = 0;
    public ImageHelper imageUtil;
    public ShapeAppearanceBuilder stickerLoader;
    public boolean noMoreMessages;
    /**
     * Set in onDestroy; onError and onFailureMessage check it so that a destroyed fragment does
     * not schedule socket reconnects.
     */
    public boolean isDestroyed;
    public boolean isPaused;
    /**
     * Starts true in onCreate. onRetry uses it to decide whether rows from other senders are
     * appended directly or only announced with the incoming-message banner; scrollToMessage sets
     * it to false after loading older pages.
     */
    public boolean isFirstLoad;
    public ChatSocket chatConnection;
    public String connectingText;
    public Snackbar snackbar;
    public boolean snackbarShown;
    /**
     * Extension including its dot, for example ".jpg" for "/x/IMG_1.jpg". It is taken from the
     * last '.' of the image path and sent alongside the Base64 data.
     */
    public String attachmentExtension;
    /**
     * Counts socket errors since onCreate; onError runs its extra UI step only from the second
     * error onwards.
     */
    public int errorCount;
    public ActionReceiver updateReceiver;
    /**
     * Holds the sticker share dialog's state, view and dialog; while it is non-null,
     * showStickerShareDialog builds nothing.
     */
    public TaskHelper shareDialogHolder;
    public RelativeLayout nonOfficeHourReminder;
    public ImageView expandToggle;
    public boolean reminderCollapsed;
    public AudioRecorder spareHelper;
    public TaskHelper pickerHelper;
    public TextView replyName;
    public TextView replyMessageText;
    public ImageView replyImage;
    public ImageView replyStickerImage;
    public LinearLayout itemListLayout;
    public RelativeLayout deleteButton;
    public RelativeLayout forwardButton;
    public RelativeLayout copyButton;
    public RelativeLayout cancelView;
    /**
     * When non-zero, onGroupUpdated broadcasts it as "UpdatedGroupInfo" in an
     * "UpdateSuccessGroupInfo" intent.
     */
    public int groupInfoUpdateCode;
    public View rootView;
    /**
     * 1 when the school flag "GroupMessage_CreateGroup" equals "1", otherwise 0, including when
     * the flag is missing. At 0 the group info menu item is hidden for groupType 1, and
     * onGroupUpdated skips the reply-window and title refresh.
     */
    public int createGroupFlag;
    public boolean hasLoaded = false;
    public SwitchDispatcher forwardHelper;
    public RecyclerView stickerCategoryRecycler;
    public ArrayList stickerList;
    public ImageView replyTypeIcon;
    /**
     * When 1, the next onGroupUpdated with a non-zero groupInfoUpdateCode sends one
     * updateGroupInfoForGroupMembers request over the socket and resets it to 0.
     */
    public int needsUpdateRequest;
    public RelativeLayout replyButton;
    public RelativeLayout copyButtonLayout;
    public RelativeLayout replyContentView;
    /**
     * Set together with refreshRunnable by refreshReadWindow and cleared together by
     * cancelScheduledRefresh, so at most one delayed read-window refresh is pending.
     */
    public Handler refreshHandler;
    public ChatUiRunnable refreshRunnable;

    /**
     * stickerNames and stickerUrls are keyed by the same "sticker_N" strings that stickerKeys
     * lists in order; updateStickerShare turns a selected category number into one of these keys
     * by position.
     */
    public final HashMap stickerNames = new HashMap();
    public final HashMap stickerUrls = new HashMap();
    public final ArrayList stickerKeys = new ArrayList();
    public StickerCategoryAdapter stickerData;
    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout readModeLayout;
    public TextView readModeText;
    /**
     * Message whose action menu is open; the delete request sent for request code 4 reads its date
     * and kind.
     */
    public ReportRecord selectedMessage;
    public int pendingCount;
    public LinearLayout stickerPanel;
    public RecyclerView stickerRecycler;
    public String pendingLabel;
    public ImageView itemListShadow;
    public ImageView shareStickerButton;
    public TextView shareStickerName;
    public Toolbar toolbar;

    /**
     * Builds the share dialog only while shareDialogHolder is null. The holder keeps the picker
     * state in first, the inflated view in second and the dialog in third, and the three buttons
     * get StickerPackButtonListener with codes 0, 1 and 2 over that same holder. The holder is
     * stored on the fragment before the dialog is shown, so a repeated call while it exists does
     * nothing.
     */
    public static void showStickerShareDialog(MessagingFragment fragment, String packKey, String packName) {
        if (fragment.shareDialogHolder == null) {
            FragmentActivity activity = fragment.getActivity();
            TaskHelper holder = new TaskHelper(16, false);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_sticker_share, (ViewGroup) null);
            holder.second = dialogView;
            AlertDialog.Builder builder = (new AlertDialog.Builder(activity)).setView(dialogView);
            RelativeLayout whatsappButton = (RelativeLayout) dialogView.findViewById(R.id.add_to_whatsapp_button);
            RelativeLayout signalButton = (RelativeLayout) dialogView.findViewById(R.id.add_to_signal_button);
            ImageView closeButton = (ImageView) dialogView.findViewById(R.id.btn_close);
            fragment.shareDialogHolder = holder;
            // AlbumPickerState receives the fragment plus the pack key and name passed in, so the
            // button listeners act on that pack.
            holder.first = new AlbumPickerState(13, fragment, packKey, packName, false);
            signalButton.setOnClickListener(new StickerPackButtonListener(holder, 0));
            whatsappButton.setOnClickListener(new StickerPackButtonListener(holder, 1));
            closeButton.setOnClickListener(new StickerPackButtonListener(holder, 2));
            Dialog dialog = builder.setCancelable(true).create();
            holder.third = dialog;
            dialog.setOnDismissListener(new DialogDismissListener(holder, 0));
            ((AlertDialog) holder.third).show();
            ((AlertDialog) fragment.shareDialogHolder.third).setOnDismissListener(new DialogDismissListener(fragment, 1));
        }
    }

    // ================================================================
    // Lifecycle
    // ================================================================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Order matters here: app and database must exist before the DAO lookups below. The
        // arguments bundle must carry AppUserInfoID, AppMessageGroupID and AppAccountID;
        // Bundle.getInt returns 0 for a missing key.
        super.onCreate(savedInstanceState);
        menuOpen = false;
        setHasOptionsMenu(true);
        // stickerPages is static, so this resets it for every instance of the class.
        stickerPages = new LinkedHashMap();
        currentFragment = this;
        app = (MyApplication) getActivity().getApplicationContext();
        database = new GroupMessageDao(app, 1);
        imageUtil = new ImageHelper(10);
        Bundle args = getArguments();
        appUserInfoId = args.getInt("AppUserInfoID");
        appMessageGroupId = args.getInt("AppMessageGroupID");
        appAccountId = args.getInt("AppAccountID");

        // Sticker pack share links
        stickerUrls.put("sticker_1", "https://signal.art/addstickers/#pack_id=PACK_ID_1&pack_key=PACK_KEY_1");
        stickerUrls.put("sticker_2", "https://signal.art/addstickers/#pack_id=PACK_ID_2&pack_key=PACK_KEY_2");
        stickerUrls.put("sticker_3", "https://signal.art/addstickers/#pack_id=PACK_ID_3&pack_key=PACK_KEY_3");
        stickerUrls.put("sticker_4", "https://signal.art/addstickers/#pack_id=PACK_ID_4&pack_key=PACK_KEY_4");
        stickerUrls.put("sticker_5", "https://signal.art/addstickers/#pack_id=PACK_ID_5&pack_key=PACK_KEY_5");
        stickerUrls.put("sticker_6", "https://signal.art/addstickers/#pack_id=PACK_ID_6&pack_key=PACK_KEY_6");
        stickerUrls.put("sticker_7", "https://signal.art/addstickers/#pack_id=PACK_ID_7&pack_key=PACK_KEY_7");
        stickerUrls.put("sticker_8", "https://signal.art/addstickers/#pack_id=PACK_ID_8&pack_key=PACK_KEY_8");
        stickerUrls.put("sticker_9", "https://signal.art/addstickers/#pack_id=PACK_ID_9&pack_key=PACK_KEY_9");
        stickerUrls.put("sticker_10", "https://signal.art/addstickers/#pack_id=PACK_ID_10&pack_key=PACK_KEY_10");
        stickerUrls.put("sticker_11", "https://signal.art/addstickers/#pack_id=PACK_ID_11&pack_key=PACK_KEY_11");

        stickerNames.put("sticker_1", "eClass Happy New Year 2023");
        stickerNames.put("sticker_2", "eClass 祝你兔年大吉");
        stickerNames.put("sticker_3", "同你一齊放暑假");
        stickerNames.put("sticker_4", "eClass 陪你開學～");
        stickerNames.put("sticker_5", "eClass 又到聖誕又到聖誕貼圖包");
        stickerNames.put("sticker_6", "eClass「龍」重登場新春貼圖包");
        stickerNames.put("sticker_7", "eClass 校園日常貼圖包");
        stickerNames.put("sticker_8", "eClass 開心放暑假");
        stickerNames.put("sticker_9", "eClass 祝你聖誕快樂");
        stickerNames.put("sticker_10", "eClass 陪你一齊過蛇年");
        stickerNames.put("sticker_11", "PIA 仔夏天日常");

        // The order of stickerKeys matters, because updateStickerShare maps a selected category
        // number to a position in this list. A new pack needs its key appended here and entries in
        // both maps above.
        stickerKeys.add("sticker_1");
        stickerKeys.add("sticker_2");
        stickerKeys.add("sticker_3");
        stickerKeys.add("sticker_4");
        stickerKeys.add("sticker_5");
        stickerKeys.add("sticker_6");
        stickerKeys.add("sticker_7");
        stickerKeys.add("sticker_8");
        stickerKeys.add("sticker_9");
        stickerKeys.add("sticker_10");
        stickerKeys.add("sticker_11");

        // currentUser must be found, because its schoolCode is read straight away. currentMember
        // and currentGroup are assumed present by the rest of the class.
        currentUser = database.findUserInfoById(appUserInfoId);
        currentMember = database.getMemberByGroupAndUser(appMessageGroupId, appUserInfoId);
        currentGroup = database.getMessageGroupById(appMessageGroupId);
        EClassDatabase eClassDb = new EClassDatabase(app);
        userSettings = eClassDb.getSchoolByCode(currentUser.schoolCode);
        // The loader gets this fragment in its bottomEdge and bottomRightCorner fields here, and
        // later in topLeftCornerSize and topRightCorner, so it holds the fragment as a callback
        // target.
        stickerLoader = new ShapeAppearanceBuilder(currentUser, app);
        stickerLoader.bottomEdge = this;
        stickerLoader.bottomRightCorner = this;

        // Fetch the sticker pack list from the server
        new EClassRequestBuilder();
        // The request body reads the school code and intranet user id from the user object kept in
        // stickerLoader.bottomRightCornerSize.
        GroupUserInfo requestUser = (GroupUserInfo) stickerLoader.bottomRightCornerSize;
        JSONObject stickerRequest = new JSONObject();
        try {
            stickerRequest.put("RequestMethod", "getGroupMessageStickerList");
            stickerRequest.put("SchoolCode", requestUser.schoolCode);
            stickerRequest.put("IntranetUserID", requestUser.intranetUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response goes to SwitchDispatcher with code 29 over stickerLoader, and errors go to
        // ErrorListener code 23. The request is queued on the singleton returned by
        // AudioPlayer.getInstance.
        SwitchDispatcher responseListener = new SwitchDispatcher(stickerLoader, 29);
        ErrorListener errorListener = new ErrorListener(23);
        JsonObjectRequest request = new JsonObjectRequest("https://apps.example/webserviceapi/", stickerRequest,
                (Response.Listener) responseListener, errorListener);
        request.setTag("group sticker");
        // Volley's DefaultRetryPolicy with a 60000 ms timeout, one retry and backoff multiplier
        // 1.0. The timeout grows by 60000 × 1.0 before the retry, so the second attempt waits up
        // to 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        AudioPlayer.getInstance((MyApplication) stickerLoader.bottomLeftCornerSize).addToRequestQueue(request);

        stickerLoader.topLeftCornerSize = this;
        // Reads the school's flag through SurveyDao. "1" gives 1, any other value gives 0, and
        // null leaves the field at its default of 0.
        String createGroupSetting = new SurveyDao(app, 1).getSchoolFlag(currentUser.schoolCode, "GroupMessage_CreateGroup");
        if (createGroupSetting != null) {
            if (createGroupSetting.equals("1")) {
                createGroupFlag = 1;
            } else {
                createGroupFlag = 0;
            }
        }

        // The adapter gets its own empty items list, an empty selection map and selection mode off
        // before setItems hands it messageItems. It also receives the same user, group and member
        // objects this fragment holds.
        messageItems = new ArrayList();
        messageAdapter = new GroupMessageAdapter();
        messageAdapter.items = new ArrayList();
        messageAdapter.selectedPositions = new HashMap();
        messageAdapter.selectionMode = Boolean.FALSE;
        messageAdapter.setItems(messageItems);
        messageAdapter.userInfo = currentUser;
        messageAdapter.messageRepo = currentGroup;
        messageAdapter.chatCache = currentMember;
        messageAdapter.imageLoader = new TaskHolder(17);
        messageAdapter.listener = this;
        setHasOptionsMenu(true);
        isDestroyed = false;
        noMoreMessages = false;
        isFirstLoad = true;
        connectingText = getActivity().getString(R.string.connecting);
        errorCount = 0;
        // The receiver listens for local "UpdateGroupInfo" broadcasts. onDestroy unregisters the
        // same instance, so the two calls must stay paired.
        updateReceiver = new ActionReceiver(this, 11);
        IntentFilter intentFilter = new IntentFilter("UpdateGroupInfo");
        LocalBroadcastManager.getInstance(this.app).registerReceiver(this.updateReceiver, intentFilter);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.group_message_mesaging_menu, menu);
        // Only for groupType 1: counts the group's admin rows (MemberType 'A') directly in SQL,
        // then hides group_info when there is no admin or group creation is disabled. For other
        // group types this method leaves the item visible.
        if (currentGroup.groupType == 1) {
            int groupId = currentGroup.id;
            database.openDatabase();
            String query = "SELECT COUNT(*) as Count FROM group_member WHERE AppMessageGroupID = " + groupId
                    + " AND MemberType = 'A'";
            Cursor cursor = database.database.rawQuery(query, null);
            int adminCount;
            // COUNT(*) yields one row, so the loop ends with that row's value; an empty cursor is
            // treated as 0 admins.
            if (cursor.moveToFirst()) {
                do {
                    adminCount = cursor.getInt(cursor.getColumnIndex("Count"));
                } while (cursor.moveToNext());
            } else {
                adminCount = 0;
            }
            cursor.close();
            GroupMessageDao.release();
            if (adminCount == 0 || createGroupFlag == 0) {
                MenuItem groupInfoItem = menu.findItem(R.id.group_info);
                groupInfoItem.setVisible(false);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // Marks the group's messages read before dropping the receiver. cancelScheduledRefresh
        // then removes any pending read-window runnable so that it cannot run on a destroyed
        // fragment.
        database.markMessagesRead(currentGroup.id);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(updateReceiver);
        cancelScheduledRefresh();
    }

    public final void cancelScheduledRefresh() {
        Handler handler = refreshHandler;
        // Clears only when both handler and runnable are set, which refreshReadWindow always does
        // together.
        if (handler != null) {
            ChatUiRunnable runnable = refreshRunnable;
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                refreshHandler = null;
                refreshRunnable = null;
            }
        }
    }

    /**
     * Preference keys are prefixed with "<intranetUserId>_<schoolCode>". If the last fetch
     * timestamp falls on today's calendar date, the cached non-office periods are checked locally;
     * otherwise a fresh reminder message is requested through stickerLoader. The default timestamp
     * 0 (the epoch) never matches today, so a first run takes the request path.
     */
    public final void checkNonOfficeHour() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        String prefix = currentUser.intranetUserId + "_" + userSettings.schoolCode;
        long now = System.currentTimeMillis();
        long lastFetch = prefs.getLong(prefix + "_non_office_hour_last_fetch_timestamp", 0L);
        Calendar today = Calendar.getInstance();
        Calendar fetchDay = Calendar.getInstance();
        today.setTimeInMillis(now);
        fetchDay.setTimeInMillis(lastFetch);
        // Compares year and day of year in the device's default time zone, so a fetch late on the
        // previous day does not count, even if it was minutes ago.
        if (today.get(Calendar.YEAR) == fetchDay.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == fetchDay.get(Calendar.DAY_OF_YEAR)) {
            int periodCount = prefs.getInt(prefix + "_non_office_hour_count", 0);
            String message = "";
            // The message text is chosen by app language: English for "en" and Chinese for any
            // other language. A missing entry yields an empty message.
            if (AppUtils.getAppLanguage().equals("en")) {
                message = prefs.getString("nonOffice_MessageEng", "");
            } else {
                message = prefs.getString("nonOffice_MessageChi", "");
            }

            int index = 0;

            // At most the first two stored periods are examined, even if the stored count is
            // higher.
            for (long latestEnd = 0L; index < periodCount && index < 2; ++index) {
                String startKey = prefix + "_non_office_hour_start_timestamp_" + index;
                String endKey = prefix + "_non_office_hour_end_timestamp_" + index;
                String startValue = prefs.getString(startKey, "0");
                String endValue = prefs.getString(endKey, "0");
                // Stored values are decimal seconds held as strings, and multiplying by 1000 gives
                // milliseconds, so "1700000000" becomes 1700000000000. A missing key gives "0",
                // and a non-numeric value makes parseLong throw.
                long start = Long.parseLong(startValue) * 1000L;
                long end = Long.parseLong(endValue) * 1000L;
                if (index == 0 || end > latestEnd) {
                    latestEnd = end;
                }

                long current = System.currentTimeMillis();
                // Both ends are inclusive. The first period containing now ends the loop, but the
                // dialog only appears if the fragment is added and visible and has a context.
                if (current >= start && current <= end) {
                    Context context = getContext();
                    if (this.isVisible() && this.isAdded() && context != null) {
                        Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.non_office_hour_dialog);
                        ImageView closeButton = (ImageView) dialog.findViewById(R.id.iv_close);
                        TextView messageView = (TextView) dialog.findViewById(R.id.tv_message);
                        closeButton.setOnClickListener(new ClickDispatcher(dialog, 17));
                        messageView.setText(message);
                        dialog.show();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // Uses 80% of the screen width with wrap-content height (-2); a screen
                            // 1080 pixels wide gives an 864-pixel dialog.
                            int width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.8);
                            window.setLayout(width, -2);
                        }
                    }
                    break;
                }
            }
        } else {
            // The fresh request needs the session id for this account and the same
            // "<intranetUserId>_<schoolCode>" prefix that the cached values use.
            String sessionId = MyApplication.getSessionId(this.appAccountId, this.app);
            String key = currentUser.intranetUserId + "_" + userSettings.schoolCode;
            stickerLoader.requestOfficeHourRemindMessage(key, true, userSettings, sessionId);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        isPaused = true;
        // Mirrors onResume: leaveChatroom goes out with the server-side group.groupId over the
        // socket that onViewCreated stored in chatConnection.
        ChatSocket socket = chatConnection;
        MessageGroup group = currentGroup;
        JSONObject request = ToolbarHelper.baseRequest((EClassRequestBuilder) socket.requestBuilder);
        try {
            request.put("RequestMethod", "leaveChatroom");
            request.put("GroupID", group.groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String requestText = request.toString();
        socket.send(requestText);
        Context context = getActivity();
        SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
        // Cleared here and set back to true in onResume, together with the school/group string
        // stored there.
        editor.putBoolean("is messaging fragment active", false);
        editor.apply();
        SharedMediaPlayer player = SharedMediaPlayer.getInstance();
        // stops, resets and forgets the current file
        player.stop();
        // Any pending read-window refresh is dropped while paused; onResume schedules a new one
        // through refreshReadWindow.
        cancelScheduledRefresh();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0) {
                    boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
            case 4:
                // When request code 4 is granted, openCamera runs again and, with the permission
                // now in place, takes the capture branch.
                boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (result) {
                    openCamera();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setCheckedNavItem(23, 0);
        isPaused = false;
        Context context = getActivity();
        SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
        // Stores "<schoolCode>_<groupId>", so school "S01" with group 42 gives "S01_42".
        String currentSchoolAndGroup = String.format("%s_%d", currentUser.schoolCode, currentGroup.groupId);
        editor.putString("group message current school and group", currentSchoolAndGroup);
        editor.putBoolean("is messaging fragment active", true);
        editor.apply();
        // The group row is reloaded before refreshReadWindow so that reply settings changed while
        // the screen was hidden are applied.
        currentGroup = database.getMessageGroupById(appMessageGroupId);
        refreshReadWindow();
        ChatSocket socket = chatConnection;
        MessageGroup group = currentGroup;
        // enterChatroom is the counterpart of leaveChatroom in onPause; the toolbar title is then
        // rebuilt from the database.
        JSONObject request = ToolbarHelper.baseRequest((EClassRequestBuilder) socket.requestBuilder);
        try {
            request.put("RequestMethod", "enterChatroom");
            request.put("GroupID", group.groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String requestText = request.toString();
        socket.send(requestText);
        String name = getGroupTitle();
        toolbar.setTitle(name);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    // ================================================================
    // View lifecycle
    // ================================================================

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nonOfficeHourReminder = (RelativeLayout) view.findViewById(R.id.rl_non_office_hour_reminder);
        expandToggle = (ImageView) view.findViewById(R.id.iv_expand_toggle);
        TextView fullMessageText = (TextView) view.findViewById(R.id.tv_non_office_hour_full_message);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.group_message_container_layout);
        messageRecycler = (RecyclerView) view.findViewById(R.id.message_list_view);
        chatBox = (ChatBoxView) view.findViewById(R.id.chat_box_view);
        inputEditText = (TextView) chatBox.findViewById(R.id.edit_text);
        stickerPanel = (LinearLayout) view.findViewById(R.id.rl_parent_sticker);
        stickerPanel.setVisibility(View.GONE);
        stickerRecycler = (RecyclerView) view.findViewById(R.id.ry_sticker);
        stickerCategoryRecycler = (RecyclerView) view.findViewById(R.id.ry_caterory_sticker);
        stickerList = new ArrayList();
        attachmentContainer = (RelativeLayout) view.findViewById(R.id.rl_attachment_container);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress_bar);
        incomingMessageText = (TextView) view.findViewById(R.id.incoming_message_text_view);
        itemListLayout = (LinearLayout) view.findViewById(R.id.rl_item_list_button);
        itemListShadow = (ImageView) view.findViewById(R.id.iv_item_list_button_shadow);
        replyButton = (RelativeLayout) view.findViewById(R.id.rl_reply);
        copyButton = (RelativeLayout) view.findViewById(R.id.rl_copy);
        deleteButton = (RelativeLayout) view.findViewById(R.id.rl_delete);
        forwardButton = (RelativeLayout) view.findViewById(R.id.rl_forward);
        cancelView = (RelativeLayout) view.findViewById(R.id.rl_cancle_view);
        copyButtonLayout = (RelativeLayout) view.findViewById(R.id.rl_copy_button);
        messageRecycler.setAdapter(messageAdapter);
        RecyclerView recycler = messageRecycler;
        recycler.setLayoutManager(new LinearLayoutManager(this.getContext()));

        shareStickerButton = (ImageView) view.findViewById(R.id.btn_share_sticker);
        shareStickerName = (TextView) view.findViewById(R.id.tv_share_sticker_name);

        cancelView.setOnClickListener(new ChatClickListener(this, 3));
        replyContentView = (RelativeLayout) view.findViewById(R.id.rl_reply_content_view);
        replyName = (TextView) view.findViewById(R.id.tv_reply_name);
        replyTypeIcon = (ImageView) view.findViewById(R.id.iv_reply_type);
        replyMessageText = (TextView) view.findViewById(R.id.tv_reply_message);
        replyImage = (ImageView) view.findViewById(R.id.iv_reply_image);
        replyStickerImage = (ImageView) view.findViewById(R.id.iv_reply_sticker);
        ImageView replyCloseButton = (ImageView) view.findViewById(R.id.iv_reply_close);
        replyCloseButton.setOnClickListener(new ChatClickListener(this, 4));

        // The non-office-hour reminder starts at 50 dp with a down arrow and reminderCollapsed
        // false; ClickHandler code 4 receives the same LayoutParams object that was just applied.
        ViewGroup.LayoutParams reminderParams = nonOfficeHourReminder.getLayoutParams();
        reminderCollapsed = false;
        reminderParams.height = AppUtils.dpToPx(50, app);
        nonOfficeHourReminder.setLayoutParams(reminderParams);
        expandToggle.setImageResource(R.drawable.ic_arrow_down_);
        nonOfficeHourReminder.setOnClickListener(new ClickHandler(4, this, reminderParams));
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, view));

        int chatBoxPadding = AppUtils.dpToPx(11, app);
        chatBox.setContentPadding(chatBoxPadding);
        readModeLayout = (RelativeLayout) view.findViewById(R.id.rl_mode_read);
        readModeText = (TextView) view.findViewById(R.id.tv_read);
        boolean disabled = false;
        // updateReadModeBar needs chatBox, readModeLayout and readModeText, so it can only run
        // after they are bound above. Passing false applies no forced read mode here; onResume
        // recomputes the bar from the real reply window.
        updateReadModeBar(disabled);
        // Button type 1 is the state that sendMessage restores when the input is empty; type 2 is
        // used when text remains.
        chatBox.setButtonType(1);
        chatBox.setChatBoxViewListener(new ChatInputCallbacks(this));
        inputEditText.addTextChangedListener(new InputTextWatcher(this, 3));
        messageRecycler.addOnScrollListener(new MessageScrollListener(this));
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        messageRecycler.setRecycledViewPool(viewPool);
        messageRecycler.setAdapter(messageAdapter);
        recycler = messageRecycler;
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The "connecting" snackbar is built once as indefinite and kept with snackbarShown false;
        // it is not shown at this point.
        Snackbar bar = Snackbar.make(coordinatorLayout, connectingText, Snackbar.LENGTH_INDEFINITE);
        bar.setAction("Action", null);
        snackbar = bar;
        TextView snackbarText = (TextView) bar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(Color.WHITE);
        snackbarShown = false;
        incomingMessageText.setVisibility(View.GONE);
        incomingMessageText.setBackgroundResource(R.color.actionbar_color);
        incomingMessageText.setOnClickListener(new ChatClickListener(this, 5));
        // The same BackgroundTask code 18 is started from onCancel and onGroupUpdated.
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets it run in parallel instead of queuing
        // behind other AsyncTasks.
        BackgroundTask loadTask = new BackgroundTask(this, 18);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // The fragment makes itself the listener of the shared socket, replacing any earlier
        // listener, and connects only if the socket is not connected already.
        ChatSocket socket = ChatSocket.getInstance(currentUser, app);
        chatConnection = socket;
        if ((ResultListener) socket.listener != this) {
            socket.listener = this;
        }

        if (!socket.connected) {
            socket.connect();
        }
        // The send button starts disabled, and the keyboard is hidden before the office-hour check
        // may open its dialog.
        chatBox.setButtonEnabled(false);
        UiUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
        checkNonOfficeHour();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_group_message, container, false);
        // pickerHelper is built with an AppDataHelper callback (code 5) and initialized while the
        // view is created.
        AppDataHelper pickerCallback = new AppDataHelper(this, 5);
        TaskHelper helper = new TaskHelper(this, pickerCallback);
        pickerHelper = helper;
        pickerHelper.initialize();
        Toolbar bar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar = bar;
        // The title needs currentGroup and the DAO, both of which onCreate has already set.
        String title = getGroupTitle();
        toolbar.setTitle(title);
        FragmentActivity activity = getActivity();
        ToolbarHelper.setupToolbar((AppCompatActivity) activity, toolbar, R.drawable.ic_menu_white_24dp, true);
        return rootView;
    }

    // ================================================================
    // Options menu
    // ================================================================

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home opens the navigation drawer and group_info opens the info screen; both hide the
        // keyboard and the sticker panel. Any other item is left to the superclass.
        if (itemId != android.R.id.home) {
            if (itemId != R.id.group_info) {
                return super.onOptionsItemSelected(item);
            } else {
                // The info screen gets the same three extra keys this fragment reads from its
                // arguments, filled with the local user and group ids.
                Intent intent = new Intent(this.getActivity(), MessageGroupInfoActivity.class);
                intent.putExtra("AppUserInfoID", currentUser.id);
                intent.putExtra("AppMessageGroupID", currentGroup.id);
                intent.putExtra("AppAccountID", appAccountId);
                startActivity(intent);
                UiUtils.hideKeyboard(this.getActivity(), this.getActivity().getCurrentFocus());
                stickerPanel.setVisibility(View.GONE);
                menuOpen = false;
                return true;
            }
        } else {
            MainActivity activity = (MainActivity) this.getActivity();
            activity.openDrawer();
            UiUtils.hideKeyboard(this.getActivity(), this.getActivity().getCurrentFocus());
            stickerPanel.setVisibility(View.GONE);
            menuOpen = false;
            return true;
        }
    }

    // ================================================================
    // Camera
    // ================================================================

    public final void openCamera() {
        File photoFile = null;
        // Without the camera permission, only an explanation dialog is shown; its button is
        // handled by DialogClickListener code 19.
        int permission = ContextCompat.checkSelfPermission(this.getContext(), "android.permission.CAMERA");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            this.getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setPositiveButton(R.string.understand, new DialogClickListener(this, 19));
            String explanation = this.getString(R.string.permission_camera_explantion);
            builder.setMessage(explanation);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // The capture intent is sent only if some activity can handle it and the temp file was
            // created.
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (intent.resolveActivity(this.getActivity().getPackageManager()) != null) {
                try {
                    Context activity = this.getActivity();
                    // The file lands in the app's external files directory as
                    // "JPEG_<yyyyMMdd_HHmmss>_" plus a random part and ".jpg". Its path is saved
                    // under "MessagingFragment_PhotoPath" so that onActivityResult can read it
                    // back for request code 0.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    photoFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg",
                            activity.getExternalFilesDir(null));
                    String photoPath = photoFile.getAbsolutePath();
                    SharedPreferences prefs = this.app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("MessagingFragment_PhotoPath", photoPath).apply();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (photoFile != null) {
                    Context context = this.getContext();
                    // FileProvider needs an authority of "<packageName>.fileprovider" that matches
                    // a provider declared for the app. "output" is the extra naming where the
                    // camera writes the full-size image.
                    String authority = this.getContext().getPackageName() + ".fileprovider";
                    Uri photoUri = FileProvider.getUriForFile(context, authority, photoFile);
                    intent.putExtra("output", photoUri);
                    this.startActivityForResult(intent, 0);
                }
            }
        }
    }

    // ================================================================
    // Activity results
    // ================================================================

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.applySavedLocale(this.app);
        // Result from the image viewer (request code 3): the image is decoded, rotated per its
        // EXIF data and sent with the caption through sendText. On API 29+ a path containing
        // "cache" is deleted after sending.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            String photoPath = data.getStringExtra("photoPath");
            String photoText = data.getStringExtra("photoText");
            Bitmap bitmap = ImageHelper.decodeSampledBitmap(photoPath);
            this.pendingBitmap = bitmap;

            try {
                this.pendingBitmap = ImageHelper.rotateBitmapByExif(photoPath, bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The extension keeps the dot: "/x/IMG_1.jpg" gives ".jpg".
            this.attachmentExtension = photoPath.substring(photoPath.lastIndexOf("."));
            this.imageSelected = true;
            this.sendText(photoText);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && photoPath.contains("cache")) {
                new File(photoPath).delete();
            }

            this.pendingAttachmentPath = null;
        } else if (requestCode == 3 && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled viewer also has its cached copy deleted on API 29+, using the path that
            // openImageViewer stored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String path = this.pendingAttachmentPath;
                if (path != null && path.contains("cache")) {
                    new File(path).delete();
                }
            }

            this.pendingAttachmentPath = null;
        }

        String cameraPhotoPath;
        Bitmap cameraBitmap;
        // Camera result (code 0): the path saved by openCamera is read back, decoded and rotated.
        // If a bitmap comes out, the image viewer opens below with source "Camera", and the
        // viewer's own result comes back as request code 3 above.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            cameraPhotoPath = this.app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("MessagingFragment_PhotoPath", "");
            cameraBitmap = ImageHelper.decodeSampledBitmap(cameraPhotoPath);

            try {
                cameraBitmap = ImageHelper.rotateBitmapByExif(cameraPhotoPath, cameraBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            cameraPhotoPath.substring(cameraPhotoPath.lastIndexOf("."));
        } else {
            cameraPhotoPath = "";
            cameraBitmap = null;
        }

        // Code 200 is the add-sticker-pack result; a cancel with no data shows the not-added
        // dialog.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    data.getStringExtra("validation_error");
                } else {
                    new AddStickerPackActivity.StickerPackNotAddedDialog().show(this.getFragmentManager(),
                            "sticker_pack_not_added");
                }
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // Album pick (code 1): the thumbnail is loaded through ChatInputCallbacks and the
            // method returns, so none of the later branches run.
            Uri imageUri = data.getData();
            TaskHelper.loadThumbnail(this.getContext(), imageUri, this.imageUtil, new ChatInputCallbacks(this));
            return;
        }

        if (cameraBitmap != null) {
            openImageViewer(cameraPhotoPath != "" ? cameraPhotoPath : "", cameraPhotoPath != "" ? "Camera" : "Album");
        }

        // File pick (code 2). The file is read fully into memory and Base64-encoded only if it is
        // at most 10485760 bytes (10 × 1024 × 1024). A larger file leaves encodedFile null and
        // shows the large-file toast instead.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Activity activity = this.getActivity();
                if (activity != null) {
                    // Runs ChatUiRunnable code 5 on the UI thread before reading. hideProgress at
                    // the end of this branch runs whatever the outcome, because exceptions are
                    // caught in between.
                    activity.runOnUiThread(new ChatUiRunnable(this, 5));
                }

                Uri fileUri = data.getData();
                String scheme = fileUri.getScheme();
                File file = new File(fileUri.getPath());
                String extension;
                String encodedFile;
                String fileName;
                readFile: {
                    // For content URIs the display name comes from the provider, so "report.pdf"
                    // gives the extension ".pdf"; a name without a dot gives "".
                    if (scheme.equals("content")) {
                        String[] projection = new String[]{"_display_name"};
                        Cursor cursor = this.getActivity().getContentResolver().query(fileUri, projection, null, null, null);
                        cursor.moveToFirst();
                        fileName = cursor.getString(cursor.getColumnIndex(projection[0]));
                        extension = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
                        cursor.close();
                        ContentResolver resolver = this.getActivity().getContentResolver();
                        if (DocumentsContract.isDocumentUri(this.getActivity(), fileUri)) {
                            Cursor flagsCursor = this.getActivity().getContentResolver()
                                    .query(fileUri, new String[]{"flags"}, null, null, null);
                            // A document with no flags row is treated as flags 0 and falls through
                            // to the normal input stream below.
                            int flags = flagsCursor.moveToFirst() ? flagsCursor.getInt(0) : 0;
                            flagsCursor.close();
                            // Virtual documents have to be read through a typed stream
                            if ((flags & 0x200) != 0) {
                                String[] streamTypes = resolver.getStreamTypes(fileUri,
                                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                                // A document with no available stream type raises
                                // FileNotFoundException, which the catch below absorbs.
                                if (streamTypes == null || streamTypes.length < 1) {
                                    throw new FileNotFoundException();
                                }
                                FileInputStream stream = resolver.openTypedAssetFileDescriptor(fileUri,
                                        streamTypes[0], null).createInputStream();
                                // readStreamLimited returns null as soon as more than 10485760
                                // bytes arrive, so an oversized document is rejected without
                                // reading it to the end.
                                byte[] bytes = readStreamLimited(stream, 10485760);
                                if (bytes != null) {
                                    encodedFile = Base64.encodeToString(bytes, Base64.DEFAULT);
                                } else {
                                    encodedFile = null;
                                }
                                stream.close();
                                break readFile;
                            }
                        }

                        InputStream stream = this.getActivity().getContentResolver().openInputStream(fileUri);
                        byte[] bytes = readStreamLimited(stream, 10485760);
                        if (bytes != null) {
                            encodedFile = Base64.encodeToString(bytes, Base64.DEFAULT);
                        } else {
                            encodedFile = null;
                        }
                        stream.close();
                    } else {
                        // Plain file paths are checked against the length the file system reports
                        // before reading, and the name is the URI's last path segment.
                        FileInputStream stream = new FileInputStream(file);
                        int length = (int) file.length();
                        if (length <= 10485760) {
                            byte[] bytes = new byte[Math.min(length, 10485760)];
                            stream.read(bytes);
                            encodedFile = Base64.encodeToString(bytes, Base64.DEFAULT);
                        } else {
                            encodedFile = null;
                        }
                        stream.close();
                        fileName = fileUri.getLastPathSegment();
                        extension = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
                    }
                }

                if (encodedFile != null) {
                    // File messages use type "F" with the file name as content and carry the
                    // current replyMessageId.
                    ReportRecord record = new ReportRecord(fileName, "F", new Date(), currentMember.id, currentGroup.id, replyMessageId);
                    sendMessage(record, encodedFile, extension);
                } else {
                    FragmentActivity context = this.getActivity();
                    String sizeMessage = this.getActivity().getString(R.string.large_file_size);
                    Toast.makeText(context, sizeMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.hideProgress();
        }

        // Request code 4 sends a delete over the socket for selectedMessage, for any result code.
        // Admins (memberType "A") send DeleteStatus 2 and others send 1; the message date goes out
        // as "yyyy-MM-dd HH:mm:ss".
        if (requestCode == 4) {
            this.chatConnection = ChatSocket.getInstance(currentUser, this.app);
            int deleteStatus = this.currentMember.memberType.equals("A") ? 2 : 1;

            ChatSocket socket = chatConnection;
            ReportRecord message = selectedMessage;
            MessageGroup group = currentGroup;
            new EClassRequestBuilder();
            GroupUserInfo socketUser = (GroupUserInfo) socket.userInfo;
            JSONObject request = new JSONObject();
            String dateInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(message.date).toString();

            try {
                request.put("RequestMethod", "deleteGroupMessageByWebSocket");
                request.put("SchoolCode", socketUser.schoolCode);
                request.put("IntranetUserID", socketUser.intranetUserId);
                request.put("GroupID", group.groupId);
                request.put("MessageID", message.kind);
                request.put("DeleteStatus", deleteStatus);
                request.put("DateInput", dateInput);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            socket.send(request.toString());
        }

        // Forward result (code 5). With more than one target group, ChatUiRunnable code 1 runs
        // after 700 ms. Otherwise, if the target differs from this group, ForwardRunnable runs
        // after 1300 ms when the count is exactly 1, and ChatUiRunnable code 2 runs after 500 ms.
        // onRetry then loads any new rows.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK && data != null) {
            int forwardCount = data.getIntExtra("numberOfForwardGroup", -1);
            Handler handler = new Handler();
            if (forwardCount > 1) {
                handler.postDelayed(new ChatUiRunnable(this, 1), 700L);
            } else {
                int selectedGroupId = data.getIntExtra("selectGroupID", -1);
                if (selectedGroupId != this.currentGroup.groupId) {
                    Intent switchIntent = new Intent(this.app, MessagingFragment.class);
                    switchIntent.putExtra("numberOfForwardGroup", forwardCount);
                    switchIntent.putExtra("selectedGroupID", selectedGroupId);
                    SwitchDispatcher dispatcher = this.forwardHelper;
                    dispatcher.getClass();
                    if (forwardCount == 1) {
                        new Handler().postDelayed(new ForwardRunnable(selectedGroupId, 4, dispatcher), 1300L);
                    }

                    handler.postDelayed(new ChatUiRunnable(this, 2), 500L);
                }
            }

            this.onRetry();
        }

    }

    @Override
    public final void onShown() {
        // Reports code 7 through the same "UpdateSuccessGroupInfo" broadcast that onGroupUpdated
        // uses.
        Intent intent = new Intent("UpdateSuccessGroupInfo");
        intent.putExtra("UpdatedGroupInfo", 7);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    @Override
    public final void onHidden() {
    }

    // ================================================================
    // Image viewer
    // ================================================================

    public final void openImageViewer(String path, String source) {
        // The path is remembered so that a cancelled viewer can clean up its cached file. The
        // context is unwrapped through ContextWrapper layers until an Activity is found; if none
        // is found, the viewer is not opened.
        pendingAttachmentPath = path;
        Intent intent = new Intent(getContext(), GroupMessageImageActivity.class);
        intent.putExtra("attachmentPath", path);
        intent.putExtra("attachmentSource", source);
        intent.putExtra("appGroupMessageID", -1);
        // The scale-up animation starts from the fragment view's full bounds, so getView() must be
        // non-null here.
        ActivityOptions anim = ActivityOptions.makeScaleUpAnimation(getView(), 0, 0, getView().getWidth(), getView().getHeight());
        Context ctx = getContext();
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                Activity act = (Activity) ctx;
                if (act != null) startActivityForResult(intent, 3, anim.toBundle());
                return;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
    }

    public final void updateStickerShare() {
        // Picks the first category whose checked value is TRUE, in checkedMap's iteration order;
        // with none checked, nothing changes.
        if (stickerData != null) {
            Optional idx = stickerData.checkedMap.entrySet().stream().filter(entry -> Boolean.TRUE.equals(((Map.Entry) entry).getValue())).map(entry -> ((Map.Entry) entry).getKey()).findFirst();
            Integer key = (Integer) idx.orElse(null);
            if (key != null) {
                // When there are as many categories as share keys, numbering is 1-based and key 1
                // maps to "sticker_1". Otherwise the extra leading categories form an offset. With
                // 13 categories and 11 keys the offset is 2, so key 2 gives "sticker_1", key 12
                // gives "sticker_11", and key 1 hides the share button.
                if (stickerData.stickerMap.size() == stickerKeys.size()) {
                    System.out.println("The true key (" + key + ") is within the index range of stickersNameArrayList.");
                    shareStickerButton.setVisibility(View.VISIBLE);
                    String strKey = (String) stickerKeys.get(key - 1);
                    shareStickerName.setText((CharSequence) stickerNames.get(strKey));
                    shareStickerButton.setOnClickListener(new ChatActionClickListener(this, strKey, 0));
                } else {
                    int offset = stickerData.stickerMap.size() - stickerKeys.size();
                    if (key - offset >= 0 && key - offset <= stickerKeys.size() - 1) {
                        String strKey = (String) stickerKeys.get(key - offset);
                        shareStickerName.setText((CharSequence) stickerNames.get(strKey));
                        shareStickerButton.setVisibility(View.VISIBLE);
                        shareStickerButton.setOnClickListener(new ChatActionClickListener(this, strKey, 1));
                    } else {
                        System.out.println("The selected key (" + key + ") is smaller than the lowest index in stickersNameArrayList.");
                        shareStickerName.setText("");
                        shareStickerButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    // ================================================================
    // Data loading helpers
    // ================================================================

    private boolean canReplyCheck() {
        // Admins ('A') can always reply. allowMemberReply 0 blocks replies. With no time limit, only
        // allowMemberReply 1 allows them. With a limit, replies are allowed until the latest sender date
        // plus the limit.
        boolean canReply = false;
        if (!currentMember.memberType.equals("A")) {
            int period = currentGroup.allowMemberReply;
            if (period != 0) {
                if (currentGroup.replyTime == 0) {
                    canReply = period == 1;
                } else {
                    // A null latest sender date leaves replies blocked. Example: replyTime 30 and
                    // a latest sender time of 10:00 give an expiry of 10:30, so a check at 10:31
                    // returns false.
                    Date latestDate = database.getLatestSenderDate(currentGroup.id);
                    if (latestDate != null) {
                        long now = System.currentTimeMillis();
                        long expiry = latestDate.getTime() + currentGroup.replyTime * 60000L;
                        canReply = now <= expiry;
                    }
                }
            }
        } else {
            canReply = true;
        }
        return canReply;
    }

    /**
     * The bar is updated now, and ChatUiRunnable code 8 is then scheduled for the moment the reply
     * window closes.
     */
    public final void refreshReadWindow() {
        boolean canReply = canReplyCheck();
        updateReadModeBar(!canReply);

        // Cancelling first keeps a single pending refresh. Admins and groups with replyTime 0 keep
        // the delay at -1, and a missing or already passed expiry gives 0; in those cases nothing
        // is scheduled.
        cancelScheduledRefresh();
        long delay = -1;
        if (currentGroup.replyTime != 0 && !currentMember.memberType.equals("A")) {
            Date latestDate = database.getLatestSenderDate(currentGroup.id);
            if (latestDate == null) {
                delay = 0;
            } else {
                long now = System.currentTimeMillis();
                long expiry = latestDate.getTime() + currentGroup.replyTime * 60000L;
                // Example: an expiry of 10:30 checked at 10:20 gives a delay of 600000 ms.
                delay = Math.max(0, expiry - now);
            }
        }
        if (delay > 0) {
            refreshHandler = new Handler();
            refreshRunnable = new ChatUiRunnable(this, 8);
            refreshHandler.postDelayed(refreshRunnable, delay);
        }
    }

    /**
     * Static, so it is shared across instances; each onCreate replaces it with a new empty
     * LinkedHashMap.
     */
    public static LinkedHashMap stickerPages;

    /**
     * Returns one entry per input message, in the same order, so callers can index it alongside
     * their own list. An entry is null when no path is stored or the stored file is gone.
     */
    public final ArrayList getAttachmentPaths(ArrayList messages) {
        ArrayList paths = new ArrayList();
        database.openDatabase();
        database.beginTransaction2();
        for (int i = 0; i < messages.size(); i++) {
            ReportRecord record = (ReportRecord) messages.get(i);
            String path = database.getAttachmentPath(record.id);
            // A stored path whose file no longer exists has its attachment row deleted inside this
            // transaction and is reported as null.
            if (path != null && !new File(path).exists()) {
                database.deleteAttachments(record.id);
                path = null;
            }
            paths.add(path);
        }
        database.markTransactionSuccessful();
        database.endTransaction();
        database.getClass();
        GroupMessageDao.release();
        return paths;
    }

    /**
     * Queues a download for "I" and "A" records that have no local file and have flags 0, and for
     * the messages they reply to. A replied-to message is checked against the outer record's
     * flags, and a stale path row for it is removed the same way getAttachmentPaths does. The
     * request goes out only if something is missing, and this fragment is then set as
     * stickerLoader.topRightCorner.
     */
    public final void requestMissingDownloads(ArrayList messages) {
        ArrayList paths = getAttachmentPaths(messages);
        ArrayList missing = new ArrayList();
        for (int i = 0; i < messages.size(); i++) {
            ReportRecord record = (ReportRecord) messages.get(i);
            String note = record.note;
            if ((note.equals("I") || note.equals("A")) && paths.get(i) == null && record.flags == 0) {
                missing.add(record);
            }
            // status holds the replied-to MessageID, and total is the group passed to the lookup;
            // 0 means no reply.
            int replyId = record.status;
            if (replyId != 0) {
                ReportRecord reply = database.getMessageByGroupAndId(record.total, replyId);
                if (reply != null) {
                    String replyPath = database.getAttachmentPath(reply.id);
                    if (replyPath != null && !new File(replyPath).exists()) {
                        database.deleteAttachments(reply.id);
                        replyPath = null;
                    }
                    if ((reply.note.equals("I") || reply.note.equals("A")) && replyPath == null && record.flags == 0) {
                        missing.add(reply);
                    }
                }
            }
        }
        if (missing.size() > 0) {
            stickerLoader.requestGroupMessageAttachments(currentGroup, missing);
            stickerLoader.topRightCorner = this;
        }
    }

    /**
     * For groupType 1, the title lists the names of the members returned by getMembers, joined by
     * ", " (for example "Chan, Wong"), in English or Chinese by app language. groupType 0 uses the
     * group's own name, and any other type gives an empty title.
     */
    public final String getGroupTitle() {
        String title = "";
        if (currentGroup.groupType == 1) {
            ArrayList members = database.getMembers(currentGroup.id, currentUser.id);
            for (int i = 0; i < members.size(); i++) {
                GroupMember member = (GroupMember) members.get(i);
                GroupUserInfo info = database.findUserInfoById(member.userId);
                if (AppUtils.getAppLanguage().equals("en")) {
                    title = TextBuilder.builderOf(title, info.englishName).toString();
                } else {
                    title = TextBuilder.builderOf(title, info.chineseName).toString();
                }
                if (i < members.size() - 1) {
                    title = StringUtils.appendSeparator(title, ", ");
                }
            }
        } else if (currentGroup.groupType == 0) {
            if (AppUtils.getAppLanguage().equals("en")) {
                title = currentGroup.englishName;
            } else {
                title = currentGroup.chineseName;
            }
        }

        return title;
    }

    /**
     * Returns one GroupUserInfo per message, in order. A sender whose member row no longer exists
     * gets a placeholder with id 0 and "(Removed)" names, so the list always matches the input
     * length.
     */
    public final ArrayList resolveSenderNames(ArrayList messages) {
        ArrayList infos = new ArrayList();
        database.openDatabase();
        database.beginTransaction2();
        for (int i = 0; i < messages.size(); i++) {
            ReportRecord record = (ReportRecord) messages.get(i);
            GroupMember member = database.getMemberById(record.count);
            if (member != null) {
                infos.add(database.findUserInfoById(member.userId));
            } else {
                infos.add(new GroupUserInfo(0, 0, "(已刪除)", "(Removed)", "TEMP", currentUser.schoolCode));
            }
        }
        database.markTransactionSuccessful();
        database.endTransaction();
        database.getClass();
        GroupMessageDao.release();
        return infos;
    }

    /**
     * Reads in 8192-byte chunks and returns null as soon as the total exceeds limit, so exactly
     * limit bytes is still accepted: with limit 10485760, a 10485761-byte stream returns null. The
     * stream is left open for the caller to close.
     */
    private static byte[] readStreamLimited(InputStream stream, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (out.size() > limit) {
                return null;
            }
        }
        return out.toByteArray();
    }

    // ================================================================
    // UI wiring
    // ================================================================

    public final void hideProgress() {
        // Runs ChatUiRunnable code 6 on the UI thread; does nothing once the fragment is detached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ChatUiRunnable(this, 6));
        }
    }

    /**
     * The listeners are rebuilt each time a menu opens, so delete, forward and reply act on the
     * record just selected; copy uses ChatClickListener code 0.
     */
    public final void bindMessageActions(ReportRecord record) {
        deleteButton.setOnClickListener(new MessageActionListener(this, record, 0));
        copyButton.setOnClickListener(new ChatClickListener(this, 0));
        forwardButton.setOnClickListener(new MessageActionListener(this, record, 1));
        replyButton.setOnClickListener(new MessageActionListener(this, record, 2));
    }

    /**
     * Jumps to the message whose kind equals messageId, and ignores 0. If the message is loaded,
     * it is marked selected, re-bound and centred; otherwise older pages are loaded and the method
     * calls itself until it finds the message or nothing older is returned.
     */
    public final void scrollToMessage(int messageId) {
        if (messageId != 0) {
            try {
                int listHeight = messageRecycler.getHeight();
                int childHeight = messageRecycler.getChildAt(0).getHeight();
                autoScroll = false;
                for (int i = 0; i < messageItems.size(); i++) {
                    if (((ChatItemInfo) messageItems.get(i)).message.kind == messageId) {
                        this.messageAdapter.selectedPositions.put(i, Boolean.TRUE);
                        // The offset centres the row: a 1600-pixel list with 200-pixel rows
                        // scrolls with offset 700. ChatUiRunnable code 7 runs one second later.
                        messageRecycler.setAdapter(this.messageAdapter);
                        ((LinearLayoutManager) messageRecycler.getLayoutManager())
                                .scrollToPositionWithOffset(i, listHeight / 2 - childHeight / 2);
                        new Handler().postDelayed(new ChatUiRunnable(this, 7), 1000L);
                        ArrayList messages = new ArrayList();
                        for (ChatItemInfo item : (ArrayList<ChatItemInfo>) messageItems) {
                            messages.add(item.message);
                        }
                        requestMissingDownloads(messages);
                        return;
                    }
                }
                // The first loaded item's kind is the boundary passed to getMessages. Only the
                // first 10 loaded items are kept before the older page is prepended; with fewer
                // than 10, get throws and the catch below restores autoScroll.
                int groupId = currentGroup.id;
                int firstId = messageItems.size() > 0 ? ((ChatItemInfo) messageItems.get(0)).message.kind : 0;
                ArrayList older = database.getMessages(groupId, firstId);
                if (older.size() > 0) {
                    ArrayList firstPage = new ArrayList();
                    for (int i = 0; i < 10; i++) {
                        firstPage.add(messageItems.get(i));
                    }
                    messageItems.clear();
                    messageItems.addAll(firstPage);
                    this.messageAdapter.setItems(messageItems);
                    prependMessages(older);
                    isFirstLoad = false;
                    scrollToMessage(messageId);
                    return;
                }
                // With no older rows, noMoreMessages records that the start of the history has
                // been reached.
                noMoreMessages = true;
                return;
            } catch (Exception e) {
                e.printStackTrace();
                autoScroll = true;
            }
        }
    }

    /**
     * communicationMode 1 offers only the copy button. Other modes show the full action list and
     * hide copy for "S", "A" and "F" records. The chat box is made INVISIBLE rather than GONE, so
     * it keeps its space.
     */
    public final void showMessageMenu(ReportRecord record) {

        if (currentGroup.communicationMode == 1) {
            copyButtonLayout.setVisibility(View.VISIBLE);
            copyButtonLayout.setOnClickListener(new ChatClickListener(this, 2));
        } else {
            itemListShadow.setVisibility(View.VISIBLE);
            itemListLayout.setVisibility(View.VISIBLE);
            if (record.note.equals("S") || record.note.equals("A") || record.note.equals("F")) {
                copyButton.setVisibility(View.GONE);
            } else {
                copyButton.setVisibility(View.VISIBLE);
            }
        }
        cancelView.setVisibility(View.VISIBLE);
        chatBox.setVisibility(View.INVISIBLE);
        selectedMessage = record;
        stickerPanel.setVisibility(View.GONE);
        menuOpen = false;
        bindMessageActions(record);
    }

    /**
     * Records with flags 1 or 2 get no menu. Unlike showMessageMenu, this one always shows the
     * delete button and binds copy with code 1 in communicationMode 1.
     */
    public final void showReadMenu(ReportRecord record) {
        if (record.flags == 1 || record.flags == 2) return;

        selectedMessage = record;
        if (currentGroup.communicationMode == 1) {
            copyButtonLayout.setVisibility(View.VISIBLE);
            copyButtonLayout.setOnClickListener(new ChatClickListener(this, 1));
        } else {
            itemListShadow.setVisibility(View.VISIBLE);
            itemListLayout.setVisibility(View.VISIBLE);
            if (record.note.equals("S") || record.note.equals("A") || record.note.equals("F")) {
                copyButton.setVisibility(View.GONE);
            } else {
                copyButton.setVisibility(View.VISIBLE);
            }
        }
        cancelView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        chatBox.setVisibility(View.INVISIBLE);
        stickerPanel.setVisibility(View.GONE);
        menuOpen = false;
        bindMessageActions(record);
    }

    /**
     * Only "F" records without a local file are requested; stickerLoader.topRightCorner becomes a
     * TypedHolder carrying type. When the file is already local, hideProgress runs straight away.
     */
    public final void downloadAttachment(ReportRecord record, int type) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ChatUiRunnable(this, 5));
        }
        ArrayList messages = new ArrayList();
        messages.add(record);
        ArrayList paths = getAttachmentPaths(messages);
        ArrayList missing = new ArrayList();
        for (int i = 0; i < messages.size(); i++) {
            ReportRecord msg = (ReportRecord) messages.get(i);
            if (msg.note.equals("F") && paths.get(i) == null) {
                missing.add(msg);
            }
        }
        if (missing.size() > 0) {
            stickerLoader.requestGroupMessageAttachments(currentGroup, missing);
            stickerLoader.topRightCorner = new TypedHolder(type, 9, this);
        } else {
            hideProgress();
        }
    }

    // ================================================================
    // Sending
    // ================================================================

    public final void sendMessage(ReportRecord record, String base64Data, String extension) {
        // lastId is the kind of the newest loaded item, or 0 when nothing is loaded, and it goes
        // to the socket with the record.
        int lastId = 0;
        if (messageItems.size() > 0) {
            ChatItemInfo last = (ChatItemInfo) OutlinedHelpers.fromEnd(messageItems, 1);
            lastId = last.message.kind;
        }
        // The input, attachments and pending image are cleared only when the socket accepts the
        // send. The reply state below is cleared either way, and the non-office-hour check runs
        // after every send attempt.
        boolean sent = chatConnection.sendGroupMessage(lastId, currentGroup, record, base64Data, extension, replyMessageId);
        if (sent) {
            inputEditText.setText("");
            attachmentContainer.removeAllViews();
            pendingBitmap = null;
            imageSelected = false;
            // After setText(""), this picks type 1, the empty-input state, unless the text has
            // changed in between.
            if (inputEditText.getText().toString().isEmpty()) {
                chatBox.setButtonType(1);
            } else {
                chatBox.setButtonType(2);
            }
        }
        replyMessageId = 0;
        replyContentView.setVisibility(View.GONE);
        checkNonOfficeHour();
    }

    public final void sendText(String text) {
        // Empty text without a pending image sends nothing. With imageSelected set but no bitmap,
        // the message falls back to a plain "T" text record.
        if (text.equals("") && !imageSelected) return;

        ReportRecord record;
        String base64Data = "";
        String extension = "";
        if (imageSelected) {
            if (pendingBitmap != null) {
                record = new ReportRecord(text, "I", new Date(), currentMember.id,
                        currentGroup.id, replyMessageId);
                base64Data = ImageHelper.encodeBitmapBase64(pendingBitmap);
                extension = attachmentExtension;
            } else {
                record = new ReportRecord(text, "T", new Date(), currentMember.id, currentGroup.id, replyMessageId);
            }
        } else {
            record = new ReportRecord(text, "T", new Date(), currentMember.id, currentGroup.id, replyMessageId);
        }
        sendMessage(record, base64Data, extension);
    }

    /**
     * senders and paths come back index-aligned with data, so entry i of each list builds one
     * ChatItemInfo.
     */
    public final void appendMessages(ArrayList data, Boolean scrollToEnd) {
        ArrayList senders = resolveSenderNames(data);
        ArrayList paths = getAttachmentPaths(data);
        ArrayList addition = new ArrayList();
        for (int i = 0; i < data.size(); i++) {
            addition.add(new ChatItemInfo((ReportRecord) data.get(i),
                    (GroupUserInfo) senders.get(i),
                    (String) paths.get(i)));
        }
        messageItems.addAll(addition);
        messageAdapter.setItems(messageItems);
        messageAdapter.notifyDataSetChanged();
        // Posting with a 0 delay defers ChatUiRunnable code 0 until the current main-thread work
        // is done. Without scrolling, the incoming banner appears only once historyLoaded is set.
        if (scrollToEnd) {
            new Handler().postDelayed(new ChatUiRunnable(this, 0), 0);
        } else if (historyLoaded) {
            incomingMessageText.setVisibility(View.VISIBLE);
        }
    }

    public final void prependMessages(ArrayList data) {
        ArrayList senders = resolveSenderNames(data);
        ArrayList paths = getAttachmentPaths(data);
        ArrayList addition = new ArrayList();
        for (int i = 0; i < data.size(); i++) {
            addition.add(new ChatItemInfo((ReportRecord) data.get(i),
                    (GroupUserInfo) senders.get(i),
                    (String) paths.get(i)));
        }
        // Older rows go to the front. The final scroll to data.size() lands on the item that was
        // first before the insert: after prepending 20 rows, that is position 20.
        messageItems.addAll(0, addition);
        messageAdapter.setItems(messageItems);
        messageAdapter.notifyDataSetChanged();
        messageRecycler.scrollToPosition(messageAdapter.items.size() - 1);
        if (data.size() > 0) {
            messageRecycler.scrollToPosition(data.size());
        }
    }

    /**
     * Archive takes precedence over everything else. Otherwise the input shows only when it is not
     * forced off and either the group allows member replies or the member is an admin. Example: a
     * non-admin with allowMemberReply 1 whose reply time has passed gets forceDisable true and
     * sees the expired text.
     */
    public final void updateReadModeBar(boolean forceDisable) {
        int archivedFlag = currentGroup.archive;
        boolean editable = currentGroup.allowMemberReply != 0;
        String role = currentMember.memberType;

        if (archivedFlag == 1) {
            chatBox.setVisibility(View.INVISIBLE);
            readModeLayout.setVisibility(View.VISIBLE);
            readModeText.setText(app.getString(R.string.group_archived_info));
        } else if (!forceDisable && (editable || role.equals("A"))) {
            readModeLayout.setVisibility(View.GONE);
            chatBox.setVisibility(View.VISIBLE);
        } else {
            chatBox.setVisibility(View.INVISIBLE);
            readModeLayout.setVisibility(View.VISIBLE);
            // Non-admins in a group with allowMemberReply 0 see the read-only text; everyone else blocked
            // here sees the expired-reply text.
            int textRes = (currentGroup.allowMemberReply == 0 && !currentMember.memberType.equals("A"))
                          ? R.string.group_read_info
                          : R.string.reply_time_expired;
            readModeText.setText(app.getString(textRes));
        }
    }

    // ================================================================
    // ListUpdateCallback
    // ================================================================

    @Override
    public final void onUpdated() {
        // Rebuilds the attachment path of every loaded item, in order, and stores it in each
        // item's name field before redrawing.
        ArrayList messages = new ArrayList();
        for (int i = 0; i < messageItems.size(); i++) {
            messages.add(((ChatItemInfo) messageItems.get(i)).message);
        }
        ArrayList paths = getAttachmentPaths(messages);
        for (int i = 0; i < messageItems.size(); i++) {
            ((ChatItemInfo) messageItems.get(i)).name = (String) paths.get(i);
        }
        messageAdapter.notifyDataSetChanged();
    }

    // ================================================================
    // ViewStateCallback
    // ================================================================

    @Override
    public final void onCancel() {
        // Restarts the same BackgroundTask (code 18) that onViewCreated starts.
        BackgroundTask task = new BackgroundTask(this, 18);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public final void onGroupUpdated() {
        // Reloads the group row and gives it to the adapter before restarting the task, so both
        // see the new settings.
        currentGroup = database.getMessageGroupById(appMessageGroupId);
        messageAdapter.messageRepo = currentGroup;
        BackgroundTask task = new BackgroundTask(this, 18);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // Code 0 means there is nothing to report. Any other code is broadcast, and the member
        // update request is sent at most once each time needsUpdateRequest is set to 1.
        switch (groupInfoUpdateCode) {
            case 0: break;
            default:
                Intent intent = new Intent("UpdateSuccessGroupInfo");
                intent.putExtra("UpdatedGroupInfo", groupInfoUpdateCode);
                LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                if (needsUpdateRequest == 1) {
                    ChatSocket socket = chatConnection;
                    int userId = currentUser.intranetUserId;
                    int groupId = currentGroup.groupId;
                    GroupUserInfo socketData = (GroupUserInfo) socket.userInfo;
                    JSONObject params = ToolbarHelper.baseRequest((EClassRequestBuilder) socket.requestBuilder);
                    try {
                        params.put("RequestMethod", "updateGroupInfoForGroupMembers");
                        params.put("SchoolCode", socketData.schoolCode);
                        params.put("GroupID", groupId);
                        params.put("IntranetUserID", userId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    socket.send(params.toString());
                    needsUpdateRequest = 0;
                }
                break;
        }
        // The reply window and title are refreshed only when group creation is enabled for the
        // school.
        if (createGroupFlag == 1) {
            refreshReadWindow();
            String title = getGroupTitle();
            toolbar.setTitle(title);
        }
    }

    // ================================================================
    // ResultListener
    // ================================================================

    @Override
    public final void onProgress(int progress) {
        // Only progress code 5 acts: it fetches the shared socket and reconnects it if connected,
        // or connects it otherwise.
        switch (progress) {
            case 5:
                ChatSocket socket = ChatSocket.getInstance(currentUser, app);
                chatConnection = socket;
                if (socket.connected) {
                    socket.reconnect();
                } else {
                    socket.connect();
                }
                break;
        }
    }

    @Override
    public final void onComplete() {
        // Runs ChatUiRunnable code 3 on the UI thread; skipped when the fragment is detached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ChatUiRunnable(this, 3));
        }
    }

    @Override
    public final void onFailed() {
    }

    @Override
    public final void onError(Exception e) {
        // The first error only reports and schedules a reconnect; from the second error on,
        // ChatUiRunnable code 4 also runs on the UI thread. A new ShapeAppearanceBuilder is made
        // for each report.
        errorCount++;
        e.toString();
        if (!isDestroyed) {
            if (errorCount > 1) {
                getActivity().runOnUiThread(new ChatUiRunnable(this, 4));
            }
            new ShapeAppearanceBuilder(currentUser, app).reportGroupMessageError(e.toString());
            chatConnection.scheduleReconnect();
        }
    }

    @Override
    public final void onFailureMessage(int code, String message) {
        // Any failure message schedules a reconnect unless the fragment has been destroyed.
        if (!isDestroyed) {
            chatConnection.scheduleReconnect();
        }
    }

    // ================================================================
    // Loading new messages
    // ================================================================

    @Override
    public final void onRetry() {

        // Loads this group's rows with a MessageID above the newest loaded kind, in ascending
        // order; with nothing loaded, lastId 0 takes every row with a positive MessageID. Example:
        // lastId 105 returns 106, 107 and so on.
        int lastId = 0;
        if (messageItems.size() > 0) {
            ChatItemInfo last = (ChatItemInfo) OutlinedHelpers.fromEnd(messageItems, 1);
            lastId = last.message.kind;
        }

        int groupId = currentGroup.id;
        database.openDatabase();
        ArrayList messages = new ArrayList();
        String sql = ToolbarHelper.buildQuery(groupId, lastId, "SELECT * FROM group_message WHERE AppMessageGroupID = '", "' AND MessageID > '", "' ORDER BY MessageID ASC");
        Cursor cursor = database.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                int appGroupMessageId = cursor.getInt(cursor.getColumnIndex("AppGroupMessageID"));
                int messageId = cursor.getInt(cursor.getColumnIndex("MessageID"));
                String content = cursor.getString(cursor.getColumnIndex("MessageContent"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
                String recordType = cursor.getString(cursor.getColumnIndex("RecordType"));
                Date date = GroupMessageDao.parseDate(cursor.getString(cursor.getColumnIndex("dateInput")));
                int senderMemberId = cursor.getInt(cursor.getColumnIndex("SenderAppMemberID"));
                int deleteStatus = cursor.getInt(cursor.getColumnIndex("DeleteStatus"));
                int forwardStatus = cursor.getInt(cursor.getColumnIndex("ForwardStatus"));
                int replyId = cursor.getInt(cursor.getColumnIndex("ReplyMessageID"));
                ReportRecord record = new ReportRecord(appGroupMessageId, messageId, content, readStatus, recordType, date, senderMemberId, groupId, deleteStatus, forwardStatus, replyId);
                messages.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        GroupMessageDao.release();

        // Set before appending, so on the first load, rows from other senders, appended without
        // scrolling, already show the incoming banner.
        historyLoaded = true;
        if (messages.size() > 0) {
            ReportRecord newest = (ReportRecord) OutlinedHelpers.fromEnd(messages, 1);
            GroupMember member = database.getMemberById(newest.count);
            // If the newest row is from this user, rows are appended with scrollToEnd true. On
            // later loads the list is first cleared and refilled with what getMessages returns for
            // last.kind + 1. If the newest row is from someone else, later loads only show the
            // banner and do not append the rows.
            if (member != null && member.userId == currentUser.id) {
                if (!isFirstLoad) {
                    messageItems.clear();
                    ReportRecord last = (ReportRecord) messages.get(messages.size() - 1);
                    ArrayList fresh = database.getMessages(currentGroup.id, last.kind + 1);
                    appendMessages(fresh, true);
                    noMoreMessages = false;
                } else {
                    appendMessages(messages, true);
                }
            } else {
                if (!isFirstLoad) {
                    incomingMessageText.setVisibility(View.VISIBLE);
                } else {
                    appendMessages(messages, false);
                }
            }
            // Downloads and read marks cover every new row, including those only announced by the
            // banner.
            requestMissingDownloads(messages);
            database.markMessagesRead(currentGroup.id);
        }

        // Runs even when there are no new rows, since the reply window can close through time
        // alone.
        refreshReadWindow();
    }
}
