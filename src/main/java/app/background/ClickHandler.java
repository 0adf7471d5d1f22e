/*
 * Routes clicks from many screens through one View.OnClickListener. Each instance pairs a target
 * object with an integer kind, and onClick casts target to the type that kind expects and runs one
 * action on it. Both fields are set once at construction and never change. A kind given with a
 * target of the wrong type fails with ClassCastException at that kind's cast. Actions range from
 * dialogs and screen changes to track-selection overrides, Volley requests and forwarding group
 * messages, and any kind without its own case runs the PopupDialog branch.
 */
package app.background;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import androidx.appcompat.view.ActionMode;
import app.ui.MessageHandlerHolder;
import app.request.EClassRequestBuilder;
import app.ralrovio.RalroVioFragment;
import app.audio.AudioRecorder;
import app.callback.ImageSelectCallback;
import com.google.common.collect.ImmutableList;
import app.dialog.CancelClickListener;
import app.groupmessage.ForwardGroupFragment;
import app.groupmessage.ForwardGroupFragment2;
import app.groupmessage.MemberListViewHolder;
import app.home.HomeCardSection;
import app.home.ProgressTask;
import app.dispatch4.ImageHelper;
import app.view.tree.TaggedWrapper;
import app.audio.AudioPlayer;
import androidx.appcompat.view.menu.MenuItemImpl;
import navigation.NavigationMenuPresenter;
import navigation.NavigationMenuAdapter;
import com.android.volley.RequestQueue;
import app.notification.NoticeListAdapter;
import app.notification.PushMessageFragment;
import app.loading.PaymentLock;
import app.loading.PaymentState;
import picker.DatePickerFragment;
import picker.DateSetListener;
import popup.PopupDialog;
import app.account.AccountFragment;
import app.account.AccountPasswordChangeListener;
import school.SchoolListFragment;
import tracks.TrackSelectionState;
import tracks.TrackTagItem;
import picker.CalendarPagerState;
import app.epayment.BadgeHelper;
import app.epayment.BalanceInfoDialog;
import app.epayment.MixedListAdapter;
import app.net.ToolbarHelper;

import app.model.BaseRecord;
import app.model.MessageGroup;
import app.model.ReportRecord;
import app.model.ResettableState;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.ui.TrackSelectionView;
import androidx.viewpager.widget.ViewPager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.account.AccountChangePasswordActivity;
import com.ralravik.eclass.calendar.DateEventService;
import com.ralravik.eclass.digitalchannels.BatchDownloadActivity;
import com.ralravik.eclass.elibraryplus.BookListAdapter;
import com.ralravik.eclass.epos.EPOSTaskRunnable;
import com.ralravik.eclass.eschoolbus.RecordInfoDialogFragment;
import com.ralravik.eclass.groupmessage.GroupMessageImageActivity;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.login.LoginActivity;
import com.ralravik.eclass.login.SchoolListActivity;
import com.ralravik.eclass.main.MainActivity;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.datepicker.MaterialCalendarAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

// Shared click listener; kind selects which target type and action apply.
public final class ClickHandler implements View.OnClickListener {
    /**
     * The object the click acts on; its runtime type must be the one the case for kind casts to,
     * such as LoginActivity for kind 2 or Toolbar for kind 26.
     */
    public final Object target;
    /**
     * Selects the case in onClick: values 0 to 26 have their own case, and any other value,
     * negative or larger, runs the default PopupDialog branch.
     */
    public final int kind;
    public ClickHandler(BookListAdapter baseListAdapter, Object baseRecord, int kind) {
        this.kind=kind;
        this.target=baseListAdapter;
    }
    /**
     * Dispatches on kind, and every case returns, so at most one action runs per click. The
     * clicked view matters only where it is compared with known buttons (kinds 4, 9, 22, 23), read
     * for its tag or checked state (4), cast (8) or disabled (22).
     */
    @Override public final void onClick(View view) {
        // Shared locals: message is set only by kind 23, intent by kind 3, flag by kind 8 to
        // decide on a menu refresh, and flag2 by kind 4 to decide whether a checked track may be
        // unchecked.
        Message message;
        Intent intent = null;
        boolean flag = true;
        boolean flag2 = false;
        switch (kind) {
            case 0:
                ApplyLeaveFragment leaveApplicationFragment = (ApplyLeaveFragment) target;
                // Asks for confirmation instead of acting at once; the confirm button gets a
                // DialogClickListener built with this handler and code 1, and setCancelable(true)
                // lets back or an outside touch close the dialog without acting.
                AlertDialog.Builder builder = new AlertDialog.Builder(leaveApplicationFragment.getActivity());
                builder.setMessage(R.string.cancel_leave_application_alert);
                builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 1));
                builder.setNegativeButton(R.string.cancel, new CancelClickListener(2));
                builder.setCancelable(true);
                builder.create().show();
                return;
            case 1:
                final RalroVioFragment ralroVioFragment = (RalroVioFragment) target;
                // Jumps back to today; selectedDate is set first because both calendar updates,
                // the lesson reload and the weekday below all read it.
                ralroVioFragment.selectedDate = ralroVioFragment.todayDate;
                ralroVioFragment.calendarView.setSelectedDate(ralroVioFragment.selectedDate);
                ralroVioFragment.calendarView.setCurrentDate(ralroVioFragment.selectedDate);
                // Lessons are reloaded by the formatted date string while the adapter's weekday
                // comes from the same date, so the list and its weekday stay in step.
                String dateString = RalroVioFragment.formatDate(ralroVioFragment.selectedDate);
                ralroVioFragment.refreshLessons(dateString);
                ralroVioFragment.lessonAdapter.weekday = RalroVioFragment.weekdayOf(ralroVioFragment.selectedDate);
                return;
            case 2:
                LoginActivity loginActivity = (LoginActivity) target;
                Context applicationContext = loginActivity.getApplicationContext();
                Intent intent2 = new Intent(applicationContext, SchoolListActivity.class);
                // Started for a result under request code 1, with a fade in place of the default
                // transition.
                loginActivity.startActivityForResult(intent2, 1);
                loginActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case 3:
                MainActivity mainActivity = (MainActivity)target;
                // Opens pendingTitle as a link only when it is non-null and non-empty; the
                // ACTION_VIEW intent lets the system pick an app for the parsed URI.
                if(mainActivity.pendingTitle != null && !mainActivity.pendingTitle.equals("")){
                    Uri uri = Uri.parse(mainActivity.pendingTitle);
                    intent=new Intent(Intent.ACTION_VIEW ,uri);
                    mainActivity.startActivity(intent);
                }
                return;
            case 4:
                // Edits the map of per-group overrides, then refreshes the views once at the end.
                // The default row clears all overrides and re-enables; the disable row clears them
                // and sets isDisabled; any other row is a track row whose tag names its group and
                // track index.
                TrackSelectionState trackSelectionView = (TrackSelectionState)target;
                CheckedTextView checkedTextView = trackSelectionView.defaultView;
                HashMap<TrackGroup, TrackSelectionOverride> hashMap = trackSelectionView.overrides;
                if (view == checkedTextView) {
                    trackSelectionView.isDisabled = false;
                    hashMap.clear();
                } else if (view == trackSelectionView.disableView) {
                    trackSelectionView.isDisabled = true;
                    hashMap.clear();
                } else {
                    trackSelectionView.isDisabled = false;
                    Object tag = view.getTag();
                    // getClass() throws NullPointerException when the view has no tag, so a track
                    // row without a TrackTagItem fails here rather than at the cast.
                    tag.getClass();
                    TrackTagItem trackTagItem = (TrackTagItem) tag;
                    Tracks.Group trackGroupInfo = trackTagItem.group;
                    TrackGroup mediaTrackGroup = trackGroupInfo.getMediaTrackGroup();
                    TrackSelectionOverride override = hashMap.get(mediaTrackGroup);
                    int trackIndex = trackTagItem.trackIndex;
                    // First pick in this group: when several overrides are not allowed and another
                    // group already holds one, the map is cleared, so at most one group is
                    // overridden. The new override holds just this track.
                    if (override == null) {
                        if (!trackSelectionView.allowMultipleOverrides && hashMap.size() > 0) {
                            hashMap.clear();
                        }
                        hashMap.put(mediaTrackGroup, new TrackSelectionOverride(mediaTrackGroup, ImmutableList.of(trackIndex)));
                    } else {
                        // The group already has an override. Its index list is copied into an
                        // ArrayList because the stored list is immutable, and each change stores a
                        // new TrackSelectionOverride.
                        ImmutableList indices = override.trackIndices;
                        ArrayList trackIndices = new ArrayList(indices);
                        boolean isChecked = ((CheckedTextView) view).isChecked();
                        boolean adaptive = trackSelectionView.allowAdaptiveSelections && trackGroupInfo.isAdaptiveSupported();
                        // flag2 becomes true when the group supports adaptive selection with
                        // adaptive selections allowed, or when several overrides are allowed and
                        // there is more than one track group.
                        if (adaptive || (trackSelectionView.allowMultipleOverrides && trackSelectionView.trackGroups.size() > 1)) {
                            flag2 = true;
                        }
                        // Unchecking removes the index by value, not by position, through
                        // Integer.valueOf: with indices [0, 2] a click on track 2 leaves [0];
                        // clicking track 0 next empties the list and the group's override is
                        // removed. When flag2 is false a click on a checked track changes nothing.
                        if (isChecked && flag2) {
                            trackIndices.remove(Integer.valueOf(trackIndex));
                            if (trackIndices.isEmpty()) {
                                hashMap.remove(mediaTrackGroup);
                            } else {
                                hashMap.put(mediaTrackGroup, new TrackSelectionOverride(mediaTrackGroup, trackIndices));
                            }
                        } else if (!isChecked) {
                            // An unchecked track is added to the list when adaptive, so [0] plus
                            // track 3 gives [0, 3]; otherwise it replaces the list, so [0] becomes
                            // [3].
                            if (adaptive) {
                                trackIndices.add(Integer.valueOf(trackIndex));
                                hashMap.put(mediaTrackGroup, new TrackSelectionOverride(mediaTrackGroup, trackIndices));
                            } else {
                                hashMap.put(mediaTrackGroup, new TrackSelectionOverride(mediaTrackGroup, ImmutableList.of(trackIndex)));
                            }
                        }
                    }
                }
                // Runs after every branch so the checked states shown match the map.
                trackSelectionView.updateViewStates();
                return;
            case 5:
                BalanceInfoDialog balanceInfoDialog = (BalanceInfoDialog)target;
                balanceInfoDialog.dismiss();
                return;
            case 6:
                DatePickerFragment datePicker = (DatePickerFragment)target;
                // syncCalendar runs first so the calendar read below holds the picked date. The
                // target fragment must implement DateSetListener, and the month comes from
                // Calendar.MONTH, which is zero-based, so March arrives as 2. The picker is
                // dismissed whether or not a target is set.
                datePicker.syncCalendar();
                androidx.fragment.app.Fragment targetFragment = datePicker.getTargetFragment();
                if (targetFragment != null) {
                    Calendar calendar = datePicker.calendar;
                    ((DateSetListener)targetFragment).onDateSet(datePicker, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                datePicker.dismiss();
                return;
            case 7:
                NoticeListAdapter noticeListAdapter = (NoticeListAdapter)target;
                // The adapter's fragmentOrFilter must be a PushMessageFragment, whose app,
                // account, school and student fields seed the BadgeHelper.
                PushMessageFragment pushMessageFragment = (PushMessageFragment)noticeListAdapter.fragmentOrFilter;
                BadgeHelper badgeHelper = new BadgeHelper(pushMessageFragment.app, pushMessageFragment.account, pushMessageFragment.schoolInfo, pushMessageFragment.school, pushMessageFragment.student);
                // The submission result goes to an ImageSelectCallback built with this handler and
                // code 16.
                badgeHelper.noticeStore = new ImageSelectCallback(this, 16);
                Calendar now = Calendar.getInstance();
                // Start and end dates are both today in yyyy-MM-dd form; the empty remark is
                // passed for both text arguments, with -1, true and "N" as the other fixed values.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
                String remark = "";
                badgeHelper.submitRecord(-1, today, today, remark, remark, true, "N");
                return;
            case 8:
                NavigationMenuItemView navigationMenuItemView = (NavigationMenuItemView)view;
                NavigationMenuPresenter presenter = (NavigationMenuPresenter)target;
                NavigationMenuAdapter menuAdapter = presenter.adapter;
                // Adapter updates are suspended while performItemAction runs and resumed after it,
                // each step guarded by a null check on the adapter.
                if (menuAdapter != null) {
                    menuAdapter.updateSuspended = true;
                }
                MenuItemImpl itemData = navigationMenuItemView.getItemData();
                boolean handled = presenter.menu.performItemAction(itemData, presenter, 0);
                // flag stays true only when the item exists, is checkable and the action was
                // handled; then it becomes the checked item and the menu view is refreshed below.
                if (itemData != null && itemData.isCheckable() && handled) {
                    presenter.adapter.setCheckedItem(itemData);
                } else {
                    flag = false;
                }
                NavigationMenuAdapter menuAdapter2 = presenter.adapter;
                if (menuAdapter2 != null) {
                    menuAdapter2.updateSuspended = false;
                }
                if (flag) {
                    presenter.updateMenuView();
                    return;
                }
                return;
            case 9:
                CalendarPagerState materialCalendarView = (CalendarPagerState)target;
                // Moves the pager one page forward or back with smooth scrolling; a click on any
                // other view does nothing.
                if (view == materialCalendarView.buttonFuture) {
                    ViewPager viewPager = materialCalendarView.pager;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    return;
                }
                if (view == materialCalendarView.buttonPast) {
                    ViewPager viewPager2 = materialCalendarView.pager;
                    viewPager2.setCurrentItem(viewPager2.getCurrentItem() - 1, true);
                    return;
                }
                return;
            case 10:
                AccountChangePasswordActivity accountChangePasswordActivity = (AccountChangePasswordActivity)target;
                // The request body is built before the serverInfo check, and that check decides
                // whether anything is sent: without server info only a long toast reports that the
                // school was not found.
                JSONObject requestBody = accountChangePasswordActivity.requestBuilder.buildForgetPasswordVersionRequest();
                requestBody.toString();
                if (accountChangePasswordActivity.serverInfo == null) {
                    Toast.makeText(accountChangePasswordActivity.getApplicationContext(), accountChangePasswordActivity.getString(R.string.school_not_found), Toast.LENGTH_LONG).show();
                    return;
                }
                // The URL is built from the server's intranetUrl followed by the fixed API path;
                // responses go to a TaggedWrapper with code 8 and errors to
                // AccountPasswordChangeListener, both bound to the activity.
                String url = ViewUtils.concat(new StringBuilder(), accountChangePasswordActivity.serverInfo.intranetUrl, "eclassappapi/index.php");
                TaggedWrapper taggedWrapper = new TaggedWrapper(accountChangePasswordActivity, 8);
                AccountPasswordChangeListener errorListener = new AccountPasswordChangeListener(accountChangePasswordActivity);
                JsonObjectRequest request = new JsonObjectRequest(url, requestBody, taggedWrapper, errorListener);
                // Volley retry policy: a 20000 ms timeout, one retry and backoff multiplier 1.0,
                // so the retry also waits 20 s and a request that never answers takes about 40 s
                // before the error listener runs.
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                ToolbarHelper.addToQueue(accountChangePasswordActivity.app, request);
                return;
            case 11:
                // Logs out. The adapter's host must be an AccountFragment. The close broadcast is
                // sent and DateEventService stopped before pending network work is dropped and the
                // login screen is started.
                MyApplication myApplication = ((AccountFragment)((MixedListAdapter)target).host).app;
                Intent intent3 = new Intent("com.ralravik.eclass.CloseApplication");
                myApplication.sendBroadcast(intent3);
                Intent intent4 = new Intent();
                intent4.setClass(myApplication, DateEventService.class);
                myApplication.stopService(intent4);
                // The application's own queue is the first of two queues emptied here; the second
                // comes from the shared AudioPlayer instance.
                RequestQueue reprintHistoryViewHolder = myApplication.appComponent;
                // Every request still held by each queue is cancelled.
                reprintHistoryViewHolder.cancelAll(queued -> true);
                RequestQueue sharedQueue = AudioPlayer.getInstance(myApplication).getRequestQueue();
                sharedQueue.cancelAll(queued -> true);
                Activity activity = ((AccountFragment)((MixedListAdapter)target).host).getActivity();
                // LoginActivity is started from the fragment, and the slide transition is applied
                // to the host activity right after startActivity, the point at which
                // overridePendingTransition takes effect.
                Intent intent5 = new Intent(activity, LoginActivity.class);
                ((AccountFragment)((MixedListAdapter)target).host).startActivity(intent5);
                ((AccountFragment)((MixedListAdapter)target).host).getActivity().overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
                return;
            case 12:
                SchoolListFragment schoolListFragment = (SchoolListFragment)target;
                // Shows the fragment's prepared dialog through the activity's support fragment
                // manager, with no tag.
                schoolListFragment.dialog.show(schoolListFragment.getActivity().getSupportFragmentManager(), null);
                return;
            case 13:
                BatchDownloadActivity batchDownloadActivity = (BatchDownloadActivity)target;
                batchDownloadActivity.finish();
                return;
            case 14:
                BookListAdapter bookListAdapter = (BookListAdapter)target;
                androidx.fragment.app.Fragment host = bookListAdapter.fragment;
                return;
            case 15:
                BookListAdapter bookListAdapter2 = (BookListAdapter)target;
                androidx.fragment.app.Fragment host2 = bookListAdapter2.fragment;
                return;
            case 16:
                BookListAdapter bookListAdapter3 = (BookListAdapter)target;
                androidx.fragment.app.Fragment host3 = bookListAdapter3.fragment;
                return;
            case 17:
                ((RecordInfoDialogFragment)target).dismiss();
                return;
            case 18:
                MaterialCalendar calendarPicker = (MaterialCalendar)target;
                // The year grid switches to the day grid and the day grid to the year grid.
                MaterialCalendarAccess.toggleVisibleSelector(calendarPicker);
                return;
            case 19:
                ForwardGroupFragment2 forwardGroupFragment2 = (ForwardGroupFragment2)target;
                boolean isText = forwardGroupFragment2.message.note.equals("T");
                String encoded;
                String extension;
                // The payload is prepared once before the loop and reused, so an image is decoded
                // and encoded only once however many groups are selected.
                if (isText || forwardGroupFragment2.message.note.equals("S")) {
                    encoded = "";
                    extension = "";
                } else if (forwardGroupFragment2.message.note.equals("I")) {
                    String imagePath = forwardGroupFragment2.messageDb.getAttachmentPath(forwardGroupFragment2.message.id);
                    // The extension keeps its dot, so /a/photo.jpg gives .jpg; the path must
                    // contain a dot, since lastIndexOf returns -1 otherwise and substring(-1)
                    // throws.
                    extension = imagePath.substring(imagePath.lastIndexOf("."));
                    forwardGroupFragment2.imageHelper.getClass();
                    Bitmap bitmap = ImageHelper.decodeSampledBitmap(imagePath);
                    try {
                        // If reading the EXIF rotation fails, the error is printed and the
                        // unrotated, sampled bitmap is encoded instead.
                        bitmap = ImageHelper.rotateBitmapByExif(imagePath, bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    forwardGroupFragment2.imageHelper.getClass();
                    encoded = ImageHelper.encodeBitmapBase64(bitmap);
                } else if (forwardGroupFragment2.message.note.equals("A")) {
                    String audioPath = forwardGroupFragment2.messageDb.getAttachmentPath(forwardGroupFragment2.message.id);
                    // Audio data comes from AudioRecorder.encodeFile on the stored attachment;
                    // extension stays empty here because the loop passes .m4a directly.
                    encoded = AudioRecorder.encodeFile(new File(audioPath));
                    extension = "";
                } else {
                    forwardGroupFragment2.message.note.equals("F");
                    encoded = "";
                    extension = "";
                }
                // Each branch repeats the type test, so every group gets the payload chosen above
                // for that type.
                Iterator it3 = forwardGroupFragment2.selectedGroups.iterator();
                while (it3.hasNext()) {
                    MessageGroup forwardTarget = (MessageGroup)it3.next();
                    if (forwardGroupFragment2.message.note.equals("T")) {
                        forwardGroupFragment2.forwardMessage(forwardGroupFragment2.message, "", "", forwardTarget);
                    } else if (forwardGroupFragment2.message.note.equals("S")) {
                        forwardGroupFragment2.forwardMessage(forwardGroupFragment2.message, "", "", forwardTarget);
                    } else if (forwardGroupFragment2.message.note.equals("I")) {
                        forwardGroupFragment2.forwardMessage(forwardGroupFragment2.message, encoded, extension, forwardTarget);
                    } else if (forwardGroupFragment2.message.note.equals("A")) {
                        forwardGroupFragment2.forwardMessage(forwardGroupFragment2.message, encoded, ".m4a", forwardTarget);
                    } else if (forwardGroupFragment2.message.note.equals("F")) {
                        forwardGroupFragment2.forwardMessage(forwardGroupFragment2.message, "", "", forwardTarget);
                    }
                }
                return;
            case 20:
                ForwardGroupFragment forwardGroupFragment = (ForwardGroupFragment)target;
                // Sources are checked in the order image, text, file. A non-null photoBase64 wins
                // even when it is empty, and then nothing is sent at all.
                if(forwardGroupFragment.photoBase64 != null){
                    // An image is not sent here; it is shown in GroupMessageImageActivity, started
                    // under request code 3.
                    if(forwardGroupFragment.photoBase64.length() > 0){
                        Intent imageIntent = new Intent(forwardGroupFragment.getContext(), GroupMessageImageActivity.class);
                        // The image data and rotation travel through the shared ResettableState
                        // instance rather than the intent, so they must be set before the activity
                        // starts.
                        ResettableState shared = ResettableState.instance;
                        shared.userName = forwardGroupFragment.photoBase64;
                        shared.userType = forwardGroupFragment.photoRotation;
                        // isReceive true and appGroupMessageID -1 travel in the intent; the
                        // scale-up animation grows from the fragment's view at 0,0 to its full
                        // width and height.
                        imageIntent.putExtra("isReceive", true);
                        imageIntent.putExtra("appGroupMessageID", -1);
                        ActivityOptions scaleUpOptions = ActivityOptions.makeScaleUpAnimation(forwardGroupFragment.getView(), 0, 0, forwardGroupFragment.getView().getWidth(), forwardGroupFragment.getView().getHeight());
                        Activity hostActivity = null;
                        // Walks down the ContextWrapper chain to find the Activity behind the
                        // fragment's context; the activity is started only when one is found, so a
                        // context with no Activity underneath means nothing happens.
                        for (Context context=forwardGroupFragment.getContext(); context instanceof ContextWrapper; context=((ContextWrapper)context).getBaseContext()){
                            if (context instanceof Activity) {
                                hostActivity = (Activity) context;
                                break;
                            }
                        }
                        if (hostActivity != null) {
                            forwardGroupFragment.startActivityForResult(imageIntent, 3, scaleUpOptions.toBundle());
                        }
                    }
                } else if (forwardGroupFragment.userToken != null) {
                    if (forwardGroupFragment.userToken.length() > 0) {
                        // Text goes to each selected group as a new ReportRecord of type T stamped
                        // with the current time and the sender's user id, with flags cleared. The
                        // loop stops once the activity is gone or finishing, so later groups are
                        // skipped.
                        Iterator it4 = forwardGroupFragment.selectedGroups.iterator();
                        while (it4.hasNext()) {
                            MessageGroup textTarget = (MessageGroup)it4.next();
                            ReportRecord textMessage = new ReportRecord(forwardGroupFragment.userToken, "T", new Date(), forwardGroupFragment.appUser.id, textTarget.id, 0);
                            textMessage.flags = 0;
                            forwardGroupFragment.forwardMessage(textMessage, "", "", textTarget);
                            if (forwardGroupFragment.getActivity() == null || forwardGroupFragment.getActivity().isFinishing()) {
                                break;
                            }
                        }
                    }
                } else if (forwardGroupFragment.apiPath != null) {
                    if(forwardGroupFragment.apiPath.length() > 0){
                        // The extension comes from schoolCode, which names the file here:
                        // report.pdf gives .pdf, and a name without a dot leaves it null.
                        String fileExtension = null;
                        int dotIndex = forwardGroupFragment.schoolCode.lastIndexOf(".");
                        if (dotIndex >= 0) {
                            fileExtension = forwardGroupFragment.schoolCode.substring(dotIndex);
                        }
                        // Here apiPath holds a URI string whose path names the file; after the
                        // read below, apiPath is replaced by the file's text.
                        String path = new File(Uri.parse(forwardGroupFragment.apiPath).getPath()).getPath();
                        try {
                            FileInputStream fis = new FileInputStream(new File(path));
                            try {
                                InputStreamReader isr = new InputStreamReader(fis);
                                try {
                                    BufferedReader bufferedReader = new BufferedReader(isr);
                                    try {
                                        // A newline is appended after every line, so a file
                                        // holding a then b with no final newline is read as a,
                                        // newline, b, newline; an empty file gives an empty
                                        // string.
                                        StringBuilder contentBuilder = new StringBuilder();
                                        while (true) {
                                            String line = bufferedReader.readLine();
                                            if (line != null) {
                                                contentBuilder.append(line);
                                                contentBuilder.append("\n");
                                            } else {
                                                // apiPath is overwritten only after the whole file
                                                // is read, so a failed read leaves the URI string
                                                // until the catch below sets the marker.
                                                String result = contentBuilder.toString();
                                                bufferedReader.close();
                                                isr.close();
                                                fis.close();
                                                forwardGroupFragment.apiPath = result;
                                                break;
                                            }
                                        }
                                    } catch (Throwable readFailure) {
                                        try {
                                            bufferedReader.close();
                                        } catch (Throwable closeFailure) {
                                            readFailure.addSuppressed(closeFailure);
                                        }
                                        throw readFailure;
                                    }
                                } catch (Throwable readerFailure) {
                                    try {
                                        isr.close();
                                    } catch (Throwable readerCloseFailure) {
                                        readerFailure.addSuppressed(readerCloseFailure);
                                    }
                                    throw readerFailure;
                                }
                            } catch (Throwable streamFailure) {
                                try {
                                    fis.close();
                                } catch (Throwable streamCloseFailure) {
                                    streamFailure.addSuppressed(streamCloseFailure);
                                }
                                throw streamFailure;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            forwardGroupFragment.apiPath = "error";
                        }
                        // On the marker only a large_file_size toast appears; otherwise the text
                        // is sent with its extension to each selected group as a type F record
                        // named by schoolCode, stopping once the activity is gone or finishing.
                        if (forwardGroupFragment.apiPath.equals("error")) {
                            Toast.makeText(forwardGroupFragment.getActivity(), forwardGroupFragment.getActivity().getString(R.string.large_file_size), Toast.LENGTH_SHORT).show();
                        } else {
                            Iterator it5 = forwardGroupFragment.selectedGroups.iterator();
                            while (it5.hasNext()) {
                                MessageGroup fileTarget = (MessageGroup)it5.next();
                                if (forwardGroupFragment.apiPath != null) {
                                    ReportRecord fileMessage = new ReportRecord(forwardGroupFragment.schoolCode, "F", new Date(), forwardGroupFragment.appUser.id, fileTarget.id, 0);
                                    forwardGroupFragment.forwardMessage(fileMessage, forwardGroupFragment.apiPath, fileExtension, fileTarget);
                                    if (forwardGroupFragment.getActivity() == null || forwardGroupFragment.getActivity().isFinishing()) {
                                        break;
                                    }
                                } else {
                                    Toast.makeText(forwardGroupFragment.getActivity(), forwardGroupFragment.getActivity().getString(R.string.large_file_size), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                return;
            case 21:
                ((MemberListViewHolder)target).getClass();
                return;
            case 22:
                com.alipay.sdk.m.c0.e_2 alipayView = (com.alipay.sdk.m.c0.e_2)target;
                PaymentState paymentState = alipayView.i;
                // Nothing happens until the payment state is set. The clicked view is disabled at
                // once and an EPOSTaskRunnable with code 14 is posted to run 256 ms later; the
                // state object serves as the lock around each action, so it cannot overlap other
                // code locking the same object.
                if(paymentState != null){
                    view.setEnabled(false);
                    com.alipay.sdk.m.c0.e_2.k.postDelayed(new EPOSTaskRunnable(view, 14), 256L);
                    com.alipay.sdk.m.c0.e_2 paymentView = (com.alipay.sdk.m.c0.e_2)target;
                    // The state must be a PaymentLock. A match on the first compared field runs
                    // handleBack; a match on the second reloads the web view and makes the refresh
                    // button INVISIBLE, keeping its layout space.
                    if (view == paymentView.a_4) {
                        PaymentLock paymentLock = (PaymentLock) paymentState;
                        synchronized (paymentLock) {
                            paymentLock.handleBack();
                        }
                        return;
                    }
                    if (view == paymentView.c) {
                        PaymentLock paymentLock2 = (PaymentLock) paymentState;
                        synchronized (paymentLock2) {
                            paymentView.getWebView().reload();
                            paymentView.getRefreshButton().setVisibility(View.INVISIBLE);
                        }
                        return;
                    }
                    return;
                }
                return;
            case 23:
                // Each of the three dialog buttons may carry a stored Message;
                // Message.obtain(message) sends a copy, so the stored one stays available for
                // later clicks.
                MessageHandlerHolder messageHandlerHolder = (MessageHandlerHolder)target;
                Message outgoing = null;
                if (view == messageHandlerHolder.positiveButton && (message = messageHandlerHolder.positiveMessage) != null) {
                    outgoing = Message.obtain(message);
                } else if (view == messageHandlerHolder.negativeButton && (message = messageHandlerHolder.negativeMessage) != null) {
                    outgoing = Message.obtain(message);
                } else if (view == messageHandlerHolder.neutralButton && (message = messageHandlerHolder.neutralMessage) != null) {
                    outgoing = Message.obtain(message);
                }
                if (outgoing != null) {
                    outgoing.sendToTarget();
                }
                // Runs on every click, whether or not a button message was sent: message code 1
                // with the dialog as its object goes to the holder's handler.
                messageHandlerHolder.handler.obtainMessage(1, messageHandlerHolder.dialog).sendToTarget();
                return;
            case 24:
                // Footer click on a home card; the fragment's activity must be a MainActivity.
                // sectionId picks the navigation item: 0 to 1, 1 to 2, 2 to 3, 3 to 12, 4 to 13
                // and 7 to 26, each with second argument 0. Other ids, a missing footer listener
                // or a missing activity do nothing.
                HomeCardSection homeCardSection = (HomeCardSection)target;
                ProgressTask progressTask = homeCardSection.footerListener;
                if (progressTask != null) {
                    int sectionId = homeCardSection.sectionId;
                    Activity activity2 = progressTask.fragment.getActivity();
                    MainActivity mainActivity2 = (MainActivity) activity2;
                    if (mainActivity2 != null) {
                        switch (sectionId) {
                            case 0:
                                mainActivity2.switchToNavItem(1, 0);
                                break;
                            case 1:
                                mainActivity2.switchToNavItem(2, 0);
                                break;
                            case 2:
                                mainActivity2.switchToNavItem(3, 0);
                                break;
                            case 3:
                                mainActivity2.switchToNavItem(12, 0);
                                break;
                            case 4:
                                mainActivity2.switchToNavItem(13, 0);
                                break;
                            case 7:
                                mainActivity2.switchToNavItem(26, 0);
                                break;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 25:
                ((ActionMode)target).finish();
                return;
            case 26:
                Toolbar toolbar = (Toolbar) target;
                // Collapses the expanded action view; without one, the click does nothing.
                toolbar.collapseActionView();
                return;
            default:
                // Cancels the PopupDialog only if it is cancelable, showing and set to cancel on
                // outside touch. That setting is read from the theme's windowCloseOnTouchOutside,
                // defaulting to true when absent, only while canceledOnTouchOutsideSet is false;
                // after the first read it is cached for later clicks.
                PopupDialog popupDialog = (PopupDialog)target;
                if (popupDialog.cancelable && popupDialog.isShowing()) {
                    if (!popupDialog.canceledOnTouchOutsideSet) {
                        TypedArray obtainStyledAttributes = popupDialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                        popupDialog.canceledOnTouchOutside = obtainStyledAttributes.getBoolean(0, true);
                        // The TypedArray is recycled right after its one value is read.
                        obtainStyledAttributes.recycle();
                        popupDialog.canceledOnTouchOutsideSet = true;
                    }
                    if (popupDialog.canceledOnTouchOutside) {
                        popupDialog.cancel();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * General constructor for every kind; the caller must pass a target of the type that kind's
     * case casts to.
     */
    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

}
